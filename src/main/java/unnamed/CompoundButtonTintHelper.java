/*
 * Keeps a tint list and tint mode for a CompoundButton and applies them to its button drawable.
 * loadFromAttributes reads the button drawable, buttonTint and buttonTintMode from styled
 * attributes and passes the tint values through CompoundButtonCompat. The setters store a value,
 * set its flag and call applyTint, which wraps and mutates the drawable, applies whichever tints
 * were set, copies the button's state and puts the drawable back on the button. toggleSuppression
 * flips a flag and calls applyTint only when the flag turns on.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.appcompat.R;
import android.support.v7.widget.DrawableUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CompoundButtonTintHelper {

    private final CompoundButton button;
    private ColorStateList buttonTintList = null;
    private PorterDuff.Mode buttonTintMode = null;
    private boolean hasTintList = false;
    private boolean hasTintMode = false;
    private boolean suppressRefresh;

    public CompoundButtonTintHelper(CompoundButton button) {
        this.button = button;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // The finally block recycles the TypedArray even when reading an attribute throws.
        TypedArray a = button.getContext().obtainStyledAttributes(attrs, R.styleable.CompoundButton, defStyleAttr, 0);

        try {
            if (a.hasValue(R.styleable.CompoundButton_android_button)) {
                int resId = a.getResourceId(R.styleable.CompoundButton_android_button, 0);
                // A resource id of 0 means no drawable, so the current one is kept.
                if (resId != 0) {
                    button.setButtonDrawable(AppCompatResources.getDrawable(button.getContext(), resId));
                }
            }

            if (a.hasValue(R.styleable.CompoundButton_buttonTint)) {
                CompoundButtonCompat.setButtonTintList(button, a.getColorStateList(R.styleable.CompoundButton_buttonTint));
            }

            if (a.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
                // -1 is the default when the value is absent; an unrecognized mode value falls
                // back to the null passed here.
                CompoundButtonCompat.setButtonTintMode(button, DrawableUtils.parseTintMode(a.getInt(R.styleable.CompoundButton_buttonTintMode, -1), null));
            }
        } finally {
            a.recycle();
        }
    }

    public void setButtonTintList(ColorStateList tint) {
        this.buttonTintList = tint;
        // The flag is set even for a null tint, so applyTint still applies it and any earlier tint
        // is cleared.
        this.hasTintList = true;
        applyTint();
    }

    public ColorStateList getButtonTintList() {
        return buttonTintList;
    }

    public void setButtonTintMode(PorterDuff.Mode tintMode) {
        this.buttonTintMode = tintMode;
        this.hasTintMode = true;
        applyTint();
    }

    public PorterDuff.Mode getButtonTintMode() {
        return buttonTintMode;
    }

    public void toggleSuppression() {
        if (suppressRefresh) {
            suppressRefresh = false;
        } else {
            suppressRefresh = true;
            applyTint();
        }
    }

    void applyTint() {
        Drawable finalDrawable = CompoundButtonCompat.getButtonDrawable(button);

        // With no drawable, or with neither tint set, the drawable is left unwrapped and
        // untouched.
        if (finalDrawable != null && (hasTintList || hasTintMode)) {
            // Mutating keeps the tint from reaching other drawables that share the same constant
            // state.
            finalDrawable = DrawableCompat.wrap(finalDrawable).mutate();

            if (hasTintList) {
                DrawableCompat.setTintList(finalDrawable, buttonTintList);
            }

            if (hasTintMode) {
                DrawableCompat.setTintMode(finalDrawable, buttonTintMode);
            }

            // The wrapped drawable does not carry the button's current state, so it is copied to
            // keep the checked or pressed look.
            if (finalDrawable.isStateful()) {
                finalDrawable.setState(button.getDrawableState());
            }
            button.setButtonDrawable(finalDrawable);
        }
    }

    public int adjustWidth(int originalWidth) {
        // Below API 17 the drawable's intrinsic width is added, e.g. 100 plus a 48-wide drawable
        // gives 148; on later versions the width is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(button);
            if (buttonDrawable != null) {
                originalWidth += buttonDrawable.getIntrinsicWidth();
            }
        }
        return originalWidth;
    }
}
