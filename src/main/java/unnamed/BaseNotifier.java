package unnamed;

public abstract class BaseNotifier {

    protected AlarmEventListener listener;

    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    public void setListener(AlarmEventListener listener) {
        this.listener = listener;
    }

    /**
     * Both overloads drop the event silently while no listener is set.
     */
    public void notifyEvent(final int EVENT_TYPE, final int id) {
        if (listener != null) {
            listener.onEvent(EVENT_TYPE, id);
        }
    }

    public void notifyEvent(final int EVENT_TYPE, final int id, String tag) {
        if (listener != null) {
            listener.onEvent(EVENT_TYPE, id, tag);
        }
    }

    public abstract void reset();

    public abstract int getCount();

}
