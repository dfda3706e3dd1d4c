package unnamed;

/**
 * Callbacks of the float ball.
 */
public class FloatBallUtils {
    public interface Listener {
    }
}
