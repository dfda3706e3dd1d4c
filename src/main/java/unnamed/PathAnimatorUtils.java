package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.Property;

public class PathAnimatorUtils {

    /**
     * Set once at class load. Lollipop and later animate along the Path with ofObject; older
     * devices use PathFloatProperty.
     */
    private static PathAnimatorCreator IMPL;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new PathAnimatorImpl();
        } else {
            IMPL = new PathAnimatorLegacyImpl();
        }
    }


    public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> prop, Path path) {
        return IMPL.createAnimator(target, prop, path);
    }

}
