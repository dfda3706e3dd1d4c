/*
 * Bitmap memory cache for Universal Image Loader whose total byte size LimitedMemoryCache bounds.
 * When over the limit, the parent calls removeNext, and this class answers with the least recently
 * used bitmap, taken from an access-ordered side map.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruBitmapCache extends LimitedMemoryCache {

    /**
     * Access order (true) moves each read key to the end, so iteration starts at the least
     * recently used entry.
     */
    private final Map<String, Bitmap> lruMap = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.1f, true));

    public LruBitmapCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    public boolean put(String key, Bitmap value) {
        // Recency is tracked only when the parent cache accepted the bitmap.
        if( super.put(key, value) ) {
            lruMap.put(key, value);
            return true;
        } else
            return false;
    }

    @Override
    public Bitmap get(String key) {
        // The result is ignored; the lookup only refreshes access order.
        lruMap.get(key);
        return super.get(key);
    }

    @Override
    public Bitmap remove(String id) {
        lruMap.remove(id);
        return super.remove(id);
    }

    @Override
    protected int getSize(Bitmap value) {
        // Bytes per row times rows, e.g. a 100×100 ARGB_8888 bitmap is 400 × 100 = 40000 bytes.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    protected Bitmap removeNext() {
        // A synchronizedMap must be locked by hand while iterating.
        synchronized (lruMap) {
            Bitmap eldestBitmap = null;
            Iterator<Map.Entry<String, Bitmap>> iterator = lruMap.entrySet().iterator();

            if (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                eldestBitmap = entry.getValue();
                iterator.remove();
            }

            return eldestBitmap;
        }
    }

    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<Bitmap>(value);
    }
}
