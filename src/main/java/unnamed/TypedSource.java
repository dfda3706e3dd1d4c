package unnamed;

import com.bumptech.glide.load.engine.Resource;

/**
 * A typed KeyProvider.
 *
 * @param <T> The type of the Resource the KeyProvider should provide.
 */
public interface TypedSource<T> extends KeyProvider<Resource<T>> {
}
