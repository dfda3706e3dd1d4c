package unnamed;

/**
 * Final and empty: it adds nothing to ContainerBase and cannot be extended.
 */
public final class StubContainer extends ContainerBase {
}
