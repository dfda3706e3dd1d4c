/*
 * Keeps a process-wide registry of message receivers held through weak references, indexed both by
 * receiver id and by group id. register puts the same WeakReference into both maps and
 * unregisterById removes it from both. sendToId, sendToGroup and broadcast look receivers up and
 * call onMessage, skipping any whose referent has been collected. The send methods report whether
 * any receiver returned true.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageManager {

    private static MessageManager instance;

    /**
     * Lazily creates the single instance on the first call, holding both the class lock and a
     * block lock.
     */
    public static synchronized MessageManager getInstance() {
        synchronized ("MessageManager") {
            if (instance == null) {
                instance = new MessageManager();
            }
            return instance;
        }
    }

    /**
     * Starts at 1000 and nextId pre-increments, so the first id handed out is 1001, then 1002;
     * register reads ids from getReceiverId rather than from this counter.
     */
    private long idCounter = 1000;
    private HashMap<Long, WeakReference<MessageReceiver>> listenersById;
    /**
     * These lists hold the same WeakReference objects as listenersById, which lets unregisterById
     * remove an entry by identity.
     */
    private HashMap<Long, List<WeakReference<MessageReceiver>>> listenersByGroup;

    private MessageManager() {
        listenersById = new HashMap<Long, WeakReference<MessageReceiver>>();
        listenersByGroup = new HashMap<Long, List<WeakReference<MessageReceiver>>>();
    }

    /**
     * The int tag is widened to long to match the map keys; a missing or already collected
     * receiver gives false.
     */
    public boolean sendToId(int tag, Object from, int event, int type, Object... args) {
        MessageReceiver receiver = findReceiver(tag);
        if (receiver == null) {
            return false;
        }
        return receiver.onMessage(from, event, type, args);
    }

    public boolean broadcast(Object from, int event, int type, Object... args) {

        boolean r = false;
        try {
            Long listenerTag;
            // Iterates over a copy of the keys, so a receiver may register or unregister during
            // delivery without breaking the iteration.
            Set<Long> keySet = new HashSet<Long>(listenersById.keySet());
            for (Iterator<Long> iterator = keySet.iterator(); iterator.hasNext(); ) {
                listenerTag = iterator.next();
                WeakReference<MessageReceiver> weakRef = listenersById.get(listenerTag);
                if (weakRef == null) {
                    continue;
                }
                MessageReceiver receiver = weakRef.get();
                if (receiver == null) {
                    continue;
                }

                // The non-short-circuit |= still calls every receiver: results false, true, false
                // give true. An exception stops the remaining deliveries but keeps the result so
                // far.
                r |= receiver.onMessage(from, event, type, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("MessageManager", "deliverMsg", e);
        }
        return r;
    }

    public boolean sendToGroup(long groupId, Object from, int event, int type, Object... args) {
        boolean r = false;
        try {
            List<WeakReference<MessageReceiver>> groupReceivers = listenersByGroup.get(groupId);
            if (groupReceivers == null) {
                return r;
            }

            // Copying the group list lets receivers change their group's registrations while it is
            // being walked.
            for (Iterator<WeakReference<MessageReceiver>> iterator = new ArrayList<WeakReference<MessageReceiver>>(groupReceivers).iterator(); iterator.hasNext(); ) {
                WeakReference<MessageReceiver> weakRef = iterator.next();
                if (weakRef == null) {
                    continue;
                }
                MessageReceiver receiver = weakRef.get();
                if (receiver == null) {
                    continue;
                }
                r |= receiver.onMessage(from, event, type, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public void register(MessageReceiver listener) {
        WeakReference<MessageReceiver> weakRef = new WeakReference<MessageReceiver>(listener);
        // Each call adds another reference to the group list, while a reused id replaces the
        // earlier id entry.
        long tag = listener.getReceiverId();
        long groupId = listener.getGroup();
        listenersById.put(tag, weakRef);

        List<WeakReference<MessageReceiver>> groupReceivers = listenersByGroup.get(groupId);
        if (groupReceivers == null) {
            groupReceivers = new ArrayList<WeakReference<MessageReceiver>>();
            listenersByGroup.put(groupId, groupReceivers);
        }
        groupReceivers.add(weakRef);
    }

    public void unregisterById(long id) {
        WeakReference<MessageReceiver> weakRef = listenersById.remove(id);
        if (weakRef == null) {
            return;
        }
        MessageReceiver receiver = weakRef.get();
        // When the receiver is already collected the id entry is still removed, but its group list
        // keeps the dead reference, which the send loops skip.
        if (receiver == null) {
            return;
        }
        List<WeakReference<MessageReceiver>> groupReceivers = listenersByGroup.get(receiver.getGroup());
        if (groupReceivers != null) {
            groupReceivers.remove(weakRef);
        }
    }

    public void unregister(MessageReceiver listener) {
        unregisterById(listener.getReceiverId());
    }

    public long nextId() {
        return ++idCounter;
    }

    private MessageReceiver findReceiver(int tag) {
        WeakReference<MessageReceiver> weakRef = listenersById.get((long) tag);
        if (weakRef == null) {
            return null;
        }
        return weakRef.get();
    }

    public interface MessageReceiver {
        public long getReceiverId();

        public long getGroup();

        public boolean onMessage(Object from, int event, int type, Object... args);
    }
}
