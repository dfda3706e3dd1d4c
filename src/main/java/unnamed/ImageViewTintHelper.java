package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.widget.ImageView;

@RestrictTo
public class ImageViewTintHelper {

    private final ImageView view;

    private TintSpec backgroundTint;
    private TintSpec imageTint;
    private TintSpec implicitTint;

    public ImageViewTintHelper(ImageView view) {
        this.view = view;
    }

    /**
     * The typed array is recycled in finally, even when loading the drawable throws.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        StyledAttributes a =
                StyledAttributes.obtainStyledAttributes(view.getContext(), attrs, R.styleable
                        .AppCompatImageView, defStyleAttr, 0);

        try {
            Drawable drawable = view.getDrawable();
            // srcCompat is consulted only when no drawable is already set; -1 marks the attribute
            // as absent.
            if (drawable == null) {
                final int id = a.getResourceId(R.styleable
                        .AppCompatImageView_srcCompat, -1);
                if (id != -1) {
                    drawable = CompatResourceLoader.getDrawable(view.getContext(), id);
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                    }
                }
            }
            if (drawable != null) {
                DrawableHelper.fixDrawable(drawable);
            }

            if (a.hasValue(R.styleable.AppCompatImageView_tint)) {
                ImageViewCompat.setImageTintList(view,
                        a.getColorStateList(R.styleable.AppCompatImageView_tint));
            }
            if (a.hasValue(R.styleable.AppCompatImageView_tintMode)) {
                ImageViewCompat.setImageTintMode(view,
                        DrawableHelper.parseTintMode(a.getInt(R.styleable.AppCompatImageView_tintMode,
                                -1), null));
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * A resId of 0 clears the image.
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            Drawable d = CompatResourceLoader.getDrawable(view.getContext(), resId);
            if (d != null) {
                DrawableHelper.fixDrawable(d);
            }
            view.setImageDrawable(d);
        } else {
            view.setImageDrawable(null);
        }

        // The tint is reapplied to whichever drawable is now set, since it has just been replaced.
        applySupportImageTint();
    }

    public boolean hasNonRippleBackground() {
        // RippleDrawable exists only from API 21, so older versions always report true.
        return Build.VERSION.SDK_INT < 21 || !(view.getBackground() instanceof RippleDrawable);
    }

    public void setImageTintList(ColorStateList tint) {
        if (imageTint == null) {
            imageTint = new TintSpec();
        }
        imageTint.tintList = tint;
        // The flag is set even for a null list, so an explicit null still counts as set.
        imageTint.hasTintList = true;

        applySupportImageTint();
    }

    public ColorStateList getImageTintList() {
        return imageTint != null ? imageTint.tintList : null;
    }

    public void setImageTintMode(PorterDuff.Mode tintMode) {
        if (imageTint == null) {
            imageTint = new TintSpec();
        }
        imageTint.tintMode = tintMode;
        imageTint.hasTintMode = true;

        applySupportImageTint();
    }

    public PorterDuff.Mode getImageTintMode() {
        return imageTint != null ? imageTint.tintMode : null;
    }

    /**
     * Tried in order: the view's own tint (see shouldUseBackgroundTint), then imageTint, then
     * backgroundTint. At most one is applied, and nothing happens without a drawable.
     */
    public void applySupportImageTint() {
        final Drawable drawable = view.getDrawable();
        if (drawable != null) {
            DrawableHelper.fixDrawable(drawable);
        }

        if (drawable != null) {
            if (shouldUseBackgroundTint() && applyImplicitTint(drawable)) {
                // The tint set on the view itself has been applied, return early
                return;
            }

            if (imageTint != null) {
                TintDrawableManager.tintDrawable(drawable, imageTint, view.getDrawableState());
            } else if (backgroundTint != null) {
                TintDrawableManager.tintDrawable(drawable, backgroundTint, view.getDrawableState());
            }
        }
    }

    /**
     * Returns whether the tint set on the view itself should be tried first
     */
    private boolean shouldUseBackgroundTint() {
        // Above 21 the view's tint is tried only when backgroundTint exists; on 21 always; below
        // 21 never.
        if (Build.VERSION.SDK_INT > 21) {
            return backgroundTint != null;
        }
        return Build.VERSION.SDK_INT == 21;
    }

    /**
     * Attempts to implicitly apply any tinting from the image view
     *
     * @return true if tinting was applied
     */
    private boolean applyImplicitTint(Drawable drawable) {
        // One TintSpec is reused across calls, and clear() drops values left from the previous
        // call.
        if (implicitTint == null) {
            implicitTint = new TintSpec();
        }
        final TintSpec info = implicitTint;
        info.clear();

        // First check for an image tint list set on the view, and use it if present
        final ColorStateList tintList = ImageViewCompat.getImageTintList(view);
        if (tintList != null) {
            info.hasTintList = true;
            info.tintList = tintList;
        }

        // Then check for an image tint mode set on the view, and use it if present
        final PorterDuff.Mode tintMode = ImageViewCompat.getImageTintMode(view);
        if (tintMode != null) {
            info.hasTintMode = true;
            info.tintMode = tintMode;
        }

        // Returns false when the view has neither a list nor a mode, letting the caller fall back
        // to the helper's own tints.
        if (info.hasTintList || info.hasTintMode) {
            TintDrawableManager.tintDrawable(drawable, info, view.getDrawableState());
            return true;
        }
        return false;
    }

}
