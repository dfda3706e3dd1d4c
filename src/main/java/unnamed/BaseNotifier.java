/*
 * Base for notifiers that forward events to one optional listener; subclasses provide reset and
 * getCount.
 */
package unnamed;

public abstract class BaseNotifier {

    protected AlarmEventListener listener;

    public void setListener(AlarmEventListener listener) {
        this.listener = listener;
    }

    public void notifyEvent(final int what, final int state) {
        // Events are dropped without error while no listener is set.
        if (listener != null) {
            listener.onEvent(what, state);
        }
    }

    public void notifyEvent(final int what, final int state, String tag) {
        if (listener != null) {
            listener.onEvent(what, state, tag);
        }
    }

    public abstract void reset();

    public abstract int getCount();

}
