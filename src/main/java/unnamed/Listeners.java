/*
 * Holds OnToggleListener, a callback that is told the new open state after a toggle.
 */
package unnamed;

public class Listeners {
    public interface OnToggleListener {
        void onToggle(boolean isOpen);
    }
}
