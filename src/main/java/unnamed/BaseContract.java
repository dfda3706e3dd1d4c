package unnamed;

/**
 * Common type of the table contracts of ClockProvider.
 */
public class BaseContract {
}
