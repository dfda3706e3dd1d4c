package unnamed;

import android.animation.Animator;
import android.graphics.Matrix;
import android.os.Build;
import android.widget.ImageView;

public class ImageViewUtils {

    /**
     * Picked once at class load: ImageViewApi21Impl from Lollipop on, ImageViewBaseImpl before.
     * Every method below only delegates to it.
     */
    private static ImageViewImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new ImageViewApi21Impl();
        } else {
            IMPL = new ImageViewBaseImpl();
        }
    }

    public static void saveScaleType(ImageView view) {
        IMPL.saveScaleType(view);
    }

    public static void setImageMatrix(ImageView view, Matrix m) {
        IMPL.setImageMatrix(view, m);
    }

    public static void addRestoreListener(ImageView view, Animator anim) {
        IMPL.addRestoreListener(view, anim);
    }
}
