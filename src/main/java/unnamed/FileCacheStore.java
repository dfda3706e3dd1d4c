package unnamed;

import java.io.File;

public interface FileCacheStore {
    void fetch(Descriptor descriptor, Callback callback);

    File getFile(Descriptor resource);

    void evict(Descriptor resource);

    /**
     * Declares no methods, so it passes nothing back to fetch's caller.
     */
    interface Callback {
    }
}
