package unnamed;

/**
 * A wrapper for an object that can't be null.
 * @param <T> The type to wrap.
 */
class NonNullWrapper<T> {
  final T value;

  /**
   * Throws IllegalArgumentException on null, so the final value is never null.
   */
  NonNullWrapper(T wrapped) {
    if (wrapped == null) {
      throw new IllegalArgumentException("Wrapped Object can not be null.");
    }
    this.value = wrapped;
  }
}
