/*
 * Declares the save, matrix-apply and restore-on-animator-end operations ImageViewBaseImpl
 * implements.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Version-specific image view helpers.
 */
interface ImageViewImpl {

    void saveScaleType(ImageView view);

    void setImageMatrix(ImageView view, Matrix m);

    void addRestoreListener(ImageView view, Animator anim);
}
