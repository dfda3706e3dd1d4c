package unnamed;

/**
 * Load result callbacks for model type T and resource type R.
 */
public interface LoadCallback<T, R> {
    boolean onException(Exception e, T model, LoadRequest<R> request, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, LoadRequest<R> request, boolean isFromMemoryCache, boolean isFirstResource);
}
