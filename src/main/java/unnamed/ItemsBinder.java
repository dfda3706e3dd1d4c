package unnamed;

import java.util.List;

public interface ItemsBinder<T> {
    /**
     * Binds the entry at position in items; args carries extra values specific to the caller.
     */
    void bind(List<T> items, int position, Object... args);
}
