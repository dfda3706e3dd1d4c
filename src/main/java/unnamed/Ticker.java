package unnamed;

/**
 * Time listeners of the clock face.
 */
public interface Ticker {
    interface Listener {
        void onTimeChanged(String timeDescription);
    }
}
