/*
 * Holds the ring pack root path on external storage, checks file extensions against fixed lists of
 * sound and image types, and reads a whole file as text.
 */
package unnamed;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Files of the downloadable ring packs: one numbered folder per pack under RING_ROOT.
 */
public class RingFileUtils {

    /**
     * Not final, so other code can change it; its first value is computed once when the class
     * loads.
     */
    public static String RING_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AlarmClock/rings";

    private static final String[] SOUND_EXTS = {"mp3", "ogg", "wav", "m4a", "aac", "amr", "flac", "mid"};
    private static final String[] IMAGE_EXTS = {"png", "jpg", "jpeg", "gif", "webp", "bmp"};

    public static boolean isSoundExt(String extension) {
        return matches(extension, SOUND_EXTS);
    }

    public static boolean isImageExt(String extension) {
        return matches(extension, IMAGE_EXTS);
    }

    /**
     * The match ignores case, so "MP3" matches mp3. The extension must be given without the dot,
     * so ".mp3" matches nothing.
     */
    private static boolean matches(String extension, String[] exts) {
        if (extension == null) {
            return false;
        }
        for (String ext : exts) {
            if (ext.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readContent(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at the end of the file, and each chunk, even a partial one, is
            // copied using its count n.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are decoded at once, so a multi-byte character split across two reads is
            // not broken.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in finally so it is released on both paths; an error on close
            // is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
