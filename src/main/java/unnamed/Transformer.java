/*
 * Transforms a Glide Resource, given the Key that describes it, into another Resource.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface Transformer {
    Resource<?> transform(Key descriptor, Resource<?> resource);
}
