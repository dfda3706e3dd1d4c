/*
 * Loads a T at a given Glide Priority, then cleans up.
 */
package unnamed;

import com.bumptech.glide.Priority;

public interface DataFetcher<T> {
    T loadData(Priority priority) throws Exception;

    void cleanup();
}
