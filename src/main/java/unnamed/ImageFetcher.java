package unnamed;

import java.io.IOException;

/**
 * Loads model into a Resource for the given width and height; loading may throw IOException.
 */
public interface ImageFetcher<T, Z> {

    Resource<Z> fetch(T model, int width, int height) throws IOException;

    String getId();
  }
