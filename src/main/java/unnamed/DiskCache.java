package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Handler for the disk caching functionality. It needs to provide both save input stream to cache
 * and retrieve file corresponding to the given url.
 */
public interface DiskCache {
    /**
     * Saves content from inputStream to the file pointed by url.
     * @param url URL of content
     * @param inputStream Input with content that will be saved in cache
     * @param callback callback passed along with the stream while saving
     * @return whether the content was saved
     * @throws IOException if saving fails
     */
    public boolean put(String url, InputStream inputStream, IoUtils.CopyListener callback) throws IOException;

    /**
     * Bitmap form of the stream put: stores bmp under url, returns whether it was saved and may
     * throw IOException while writing.
     */
    public boolean put(String url, Bitmap bmp) throws IOException;

    /**
     * Return file corresponding to the given url.
     * @param url URL for which file is requested.
     * @return The file.
     */
    public File getFile(String url);
}
