/*
 * Declares a file cache keyed by Glide keys, with callback-based fetch, direct file lookup and
 * eviction.
 */
package unnamed;

import com.bumptech.glide.load.Key;

import java.io.File;

public interface FileCacheStore {
    void fetch(Key descriptor, Callback callback);

    File getFile(Key resource);

    void evict(Key resource);

    interface Callback {
    }
}
