/*
 * Keeps a cache of LabeledPair states keyed by an int and pushes changes to registered listeners.
 * StateObserver and BroadcastMonitor call onEvent, which posts message 1 to the handler.
 * handleMessage updates the pair for that key and notifies listeners on the handler's thread,
 * while getState seeds a missing key from its source's getCount. Removing the last listener runs
 * clearListeners, which stops both sources, drops pending messages and clears the singleton, so
 * the next init builds a new center.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class AlarmStateCenter extends ListenerRegistry<LabeledPair> implements AlarmEventListener {

    private static AlarmStateCenter instance;
    private BroadcastMonitor broadcastMonitor;
    private Handler handler;
    private Context context;
    /**
     * Keyed by the same ints as getProvider, 1 for stateObserver and 2 for broadcastMonitor. It is
     * null after clearListeners, so getState must not run until init is called again.
     */
    private SparseArray<LabeledPair> stateMap;
    private StateObserver stateObserver;

    /**
     * An existing instance ignores the new context. After clearListeners, the next call builds a
     * fresh center.
     */
    public static synchronized AlarmStateCenter init(Context context) {
        if (instance == null) {
            instance = new AlarmStateCenter(context);
        }
        return instance;
    }

    private AlarmStateCenter(Context context) {
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        stateMap = new SparseArray(2);
        // Each source registers this center as its listener, which routes the source's events into
        // onEvent.
        if (broadcastMonitor == null) {
            broadcastMonitor = new BroadcastMonitor(this.context);
            broadcastMonitor.register(this);
        }
        if (stateObserver == null) {
            stateObserver = new StateObserver(this.context);
            stateObserver.register(this);
        }

        // The no-argument Handler binds to the Looper of the thread running setup, so init must be
        // called on a thread with a Looper, and listeners are notified on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        int what = msg.arg1;
                        int state = msg.arg2;
                        List<LabeledPair> states = new ArrayList();
                        // msg.obj is null when the two-argument onEvent posted the message, and
                        // getOrCreateState then keeps the pair's earlier text.
                        states.add(getOrCreateState(what, state, (String) msg.obj));
                        AlarmStateCenter.this.notifyListeners(states, 1, null);
                        break;
                }
            }
        };
    }

    @Override
    public void onEvent(int what, int state) {
        // After clearListeners the handler is null, so events are dropped.
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = what;
            msg.arg2 = state;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onEvent(int what, int state, String text) {
        if (handler != null) {
            Message msg = handler.obtainMessage(1);
            msg.arg1 = what;
            msg.arg2 = state;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reuses the cached pair for the key and overwrites its state; for example, a pair for key 2
     * with second 0 gets second 5 after onEvent(2, 5). A null text leaves the label unchanged.
     */
    private LabeledPair getOrCreateState(int what, int state, String text) {
        LabeledPair pair = stateMap.get(what);
        if (pair == null) {
            pair = new LabeledPair(what, state);
        } else {
            pair.second = state;
        }
        if (text != null) {
            pair.text = text;
        }
        return pair;
    }

    public LabeledPair getState(int what) {
        LabeledPair pair = stateMap.get(what);
        if (pair == null) {
            pair = new LabeledPair(what, 0);

            // Keys other than 1 and 2 have no source, so their state stays 0.
            BaseNotifier provider = getProvider(what);
            if (provider != null) {
                pair.second = provider.getCount();
            }
            stateMap.put(what, pair);
        }
        return pair;
    }

    private BaseNotifier getProvider(int i) {
        switch (i) {
            case 1:
                return stateObserver;
            case 2:
                return broadcastMonitor;
            default:
                return null;
        }
    }

    @Override
    public void removeListener(ItemsBinder<LabeledPair> binder) {
        super.removeListener(binder);
        // Once the last listener is removed, the whole center is torn down rather than kept idle.
        if (listeners.size() <= 0) {

            clearListeners();
        }
    }

    public void refresh(int what) {
        BaseNotifier provider = getProvider(what);
        if (provider != null) {
            provider.reset();
        }
    }

    @Override
    public void clearListeners() {
        super.clearListeners();

        instance = null;
        if (handler != null) {
            // Passing null removes every pending message, so no notification is delivered after
            // teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (stateMap != null) {
            stateMap.clear();
            stateMap = null;
        }

        if (broadcastMonitor != null) {
            broadcastMonitor.unregister();
            broadcastMonitor = null;
        }

        if (stateObserver != null) {
            stateObserver.unregister();
            stateObserver = null;
        }
    }
}
