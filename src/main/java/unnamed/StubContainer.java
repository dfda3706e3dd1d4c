package unnamed;

/**
 * Final and empty: it cannot be extended.
 */
public final class StubContainer {
}
