package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Helper for applying tints to the start and end compound drawables of a {@link TextView}.
 */
class TextViewDrawableTintHelper extends TextViewHelper {
    private TintSpec startTint;
    private TintSpec endTint;

    TextViewDrawableTintHelper(TextView view) {
        super(view);
    }

    @Override
    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Base attributes load first, and the start and end tints are read on top of them.
        super.loadFromAttributes(attrs, defStyleAttr);

        final Context context = view.getContext();
        final TintDrawableManager tintManager = TintDrawableManager.get();

        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable
                        .AppCompatTextHelper, defStyleAttr, 0);
        // Only attributes present in the style create a spec; an absent one leaves its field null.
        if (a.hasValue(R.styleable.AppCompatTextHelper_android_drawableStart)) {
            startTint = createTintSpec(context, tintManager,
                    a.getResourceId(R.styleable.AppCompatTextHelper_android_drawableStart, 0));
        }
        if (a.hasValue(R.styleable.AppCompatTextHelper_android_drawableEnd)) {
            endTint = createTintSpec(context, tintManager,
                    a.getResourceId(R.styleable.AppCompatTextHelper_android_drawableEnd, 0));
        }
        a.recycle();
    }

    @Override
    void applyCompoundDrawablesTints() {
        super.applyCompoundDrawablesTints();

        // Skipped entirely when neither a start nor an end tint was loaded.
        if (startTint != null || endTint != null) {
            // getCompoundDrawablesRelative returns start, top, end, bottom, so indices 0 and 2 are
            // start and end.
            final Drawable[] compoundDrawables =
                    view.getCompoundDrawablesRelative();
            // Update drawableStart and drawableEnd
            applyCompoundDrawableTint(compoundDrawables[0], startTint);
            applyCompoundDrawableTint(compoundDrawables[2], endTint);
        }
    }
}
