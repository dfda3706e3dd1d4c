/*
 * Restyles the platform NumberPicker by writing its private members through reflection: the input
 * filters, the selection divider, the wheel paint and the selector index array. init sets the
 * defaults, then XML attributes override them in index order, and the default value is applied
 * last. The style setters store their value in a field before pushing it into the picker, so the
 * getters return the stored values even when reflection fails. Caught reflection failures are
 * printed and otherwise ignored.
 */
package com.elmevik.alarmclock.framework.views.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.elmevik.alarmclock.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Materialize style NumberPicker
 */
public class MaterialNumberPicker extends NumberPicker {


    private Builder builder;
    private boolean focusable;
    private int textColor;
    private int separatorColor;
    private float textSize;
    private int distance = 400;
    /**
     * Length of the selector index array that applyTextStyle installs.
     */
    private int count = 5;

    public int getmDistance() {
        return distance;
    }

    public void setmDistance(int mDistance) {
        this.distance = mDistance;
        applyTextStyle();
    }

    public int getmItems() {
        return count;
    }

    public void setmItems(int mItems) {
        this.count = mItems;
        applyTextStyle();
    }

    public static class Builder {
    }



    public final Builder getBuilder() {
        return builder;
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs first, so any attribute missing from XML keeps its default: a range of 1 to
        // 10, a value of 1, and black 20 px text on white.
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialNumberPicker);
        for (int i = 0, size = a.getIndexCount(); i < size; i++) {
            // Each branch maps a styleable index to the setter it feeds.
            int attr = a.getIndex(i);
            if (attr == R.styleable.MaterialNumberPicker_mnpMinValue) {
                // The fallback passed to each getter is never used, because getIndex lists only
                // attributes that have a value.
                setMinValue(a.getInt(attr, 1));
            } else if (attr == R.styleable.MaterialNumberPicker_mnpMaxValue) {
                setMaxValue(a.getInt(attr, 10));
            } else if (attr == R.styleable.MaterialNumberPicker_mnpTextSize) {
                setTextSize(a.getDimension(attr, 20));
            } else if (attr == R.styleable.MaterialNumberPicker_mnpTextColor) {
                setTextColor(a.getColor(attr, android.graphics.Color.BLACK));
            } else if (attr == R.styleable.MaterialNumberPicker_mnpSeparatorColor) {
                setSeparatorColor(a.getColor(attr, android.graphics.Color.TRANSPARENT));
            } else if (attr == R.styleable.MaterialNumberPicker_mnpEditable) {
                setFocusability(a.getBoolean(attr, false));
            } else if (attr == R.styleable.MaterialNumberPicker_mnpWrapped) {
                setWrapSelectorWheel(a.getBoolean(attr, false));
            }
        }
        // setValue is clamped by the min and max set so far, and the value attribute comes first
        // in index order, so it is set once both are read.
        if (a.hasValue(R.styleable.MaterialNumberPicker_mnpDefaultValue)) {
            setValue(a.getInt(R.styleable.MaterialNumberPicker_mnpDefaultValue, 1));
        }
        a.recycle();
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    public int getSeparatorColor() {
        return separatorColor;
    }

    private void init() {
        // default value
        setMinValue(1);
        setMaxValue(10);
        setValue(1);
        setBackgroundColor(android.graphics.Color.WHITE);
        setSeparatorColor(android.graphics.Color.TRANSPARENT);
        setTextColor(android.graphics.Color.BLACK);
        setTextSize(20);
        setWrapSelectorWheel(false);
        setFocusability(false);

        // Clear the input filters of the internal input text
        try {
            // Gives the internal EditText an empty filter array, so no filter limits what it
            // accepts. If the field is missing, the platform's filters stay in place.
            Field inputText = NumberPicker.class.getDeclaredField("mInputText");
            inputText.setAccessible(true);
            EditText text = (EditText) inputText.get(this);
            text.setFilters(new InputFilter[]{});
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set separator color
     *
     * @param color
     */
    public void setSeparatorColor(int color) {
        this.separatorColor = color;
        // Scans the fields by name rather than calling getDeclaredField, so a missing field throws
        // nothing and only the stored color changes.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("mSelectionDivider")) {
                field.setAccessible(true);
                try {
                    // The picker draws its divider lines from this drawable, so the default
                    // transparent color hides them.
                    field.set(this, new ColorDrawable(color));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Set selector text color
     *
     * @param color
     */
    @Override
    public void setTextColor(int color) {
        this.textColor = color;
        applyTextStyle();
    }

    /**
     * Set selector text size.
     *
     * @param size pixel
     */
    @Override
    public void setTextSize(float size) {
        this.textSize = size;
        applyTextStyle();
    }

    /**
     * Unlike setmItems, this only stores the count. It takes effect at the next call that runs
     * applyTextStyle, such as setTextColor or setTextSize.
     */
    public void setTextCount(int count){
        this.count = count;
    }


    /**
     * Apply current text style (color and size) to NumberPicker ChildView.
     */
    private void applyTextStyle() {
        // Styles the first EditText child and returns. If reflection throws there, the loop moves
        // on to later children. With no EditText child nothing is applied, but the stored values
        // remain.
        for (int i = 0, size = getChildCount(); i < size; i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    Paint selectorWheelPaint = (Paint) selectorWheelPaintField.get(this);
                    selectorWheelPaint.setColor(textColor);
                    // The wheel paint takes pixels, while EditText.setTextSize(float) takes sp. So
                    // 60 px at a scaledDensity of 3 becomes 20 sp.
                    selectorWheelPaint.setTextSize(textSize);
                    EditText editText = (EditText) child;
                    editText.setTextColor(textColor);
                    editText.setTextSize(pxToSp(getContext(), textSize));
                    final Field selectorIndicesField  = NumberPicker.class.getDeclaredField("mSelectorIndices");
                    selectorIndicesField.setAccessible(true);
                    // A new array of count entries, which the picker's own
                    // initializeSelectorWheelIndices fills around the current value.
                    selectorIndicesField.set(this, new int[count]);
                    final Method initializeIndicesMethod = NumberPicker.class.getDeclaredMethod("initializeSelectorWheelIndices");
                    initializeIndicesMethod.setAccessible(true);
                    initializeIndicesMethod.invoke(this);
                    invalidate();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setFocusability(boolean focusable) {
        this.focusable = focusable;
        if (focusable) {
            // FOCUS_BLOCK_DESCENDANTS keeps the inner EditText from taking focus, so the value
            // cannot be typed in.
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        } else {
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }


    private float pxToSp(Context context, float pxValue) {
        // scaledDensity includes the user's font scale, so the result follows that setting.
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
