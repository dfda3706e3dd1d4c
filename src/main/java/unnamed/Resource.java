package unnamed;

/**
 * A held value of type Z with a size; recycle() frees it.
 */
public interface Resource<Z> {
    Z get();

    int getSize();

    void recycle();
}
