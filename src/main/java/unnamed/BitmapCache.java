/*
 * Declares a string-keyed bitmap cache with lookup, insertion, key listing and per-key eviction.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    Bitmap get(String key);

    boolean put(String key, Bitmap bitmap);

    Collection<String> keys();

    Bitmap evictBitmap(String key);
}
