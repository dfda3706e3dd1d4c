package unnamed;

import com.bumptech.glide.request.target.Target;

/**
 * Load result callbacks for model type T and resource type R.
 */
public interface LoadCallback<T, R> {
    boolean onException(Exception e, T model, Target<R> request, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, Target<R> request, boolean isFromMemoryCache, boolean isFirstResource);
}
