/*
 * Lets an ImageView be animated through its image matrix. saveScaleType stores the current scale
 * type, plus the matrix if it is already MATRIX, in view tags, then switches to MATRIX with the
 * shared identity matrix. setImageMatrix applies a given matrix, and the restore listener puts the
 * saved state back when the animator ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.support.transition.R;
import android.widget.ImageView;

class ImageViewBaseImpl implements ImageViewImpl {
    @Override
    public void saveScaleType(final ImageView view) {
        ImageView.ScaleType origScaleType = view.getScaleType();
        view.setTag(R.id.save_scale_type, origScaleType);
        if (origScaleType == ImageView.ScaleType.MATRIX) {
            // Only a MATRIX view carries a custom matrix of its own, so only then is it saved and
            // later read back.
            view.setTag(R.id.save_image_matrix, view.getImageMatrix());
        } else {
            view.setScaleType(ImageView.ScaleType.MATRIX);
        }
        view.setImageMatrix(IdentityMatrix.IDENTITY);
    }

    @Override
    public void setImageMatrix(ImageView view, Matrix m) {
        view.setImageMatrix(m);
    }

    @Override
    public void addRestoreListener(final ImageView view, Animator anim) {
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImageView.ScaleType viewScaleType = (ImageView.ScaleType) view.getTag(R.id.save_scale_type);
                view.setScaleType(viewScaleType);
                view.setTag(R.id.save_scale_type, null);
                if (viewScaleType == ImageView.ScaleType.MATRIX) {
                    view.setImageMatrix((Matrix) view.getTag(R.id.save_image_matrix));
                    view.setTag(R.id.save_image_matrix, null);
                }
                // Detaching after one run restores the state once per addRestoreListener call,
                // even if the animator is started again.
                animation.removeListener(this);
            }
        });
    }
}
