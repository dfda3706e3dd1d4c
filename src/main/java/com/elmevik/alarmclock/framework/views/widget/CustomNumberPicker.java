package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.elmevik.alarmclock.framework.views.material.MaterialNumberPicker;

import java.lang.reflect.Field;

/**
 * Number wheel with font setters and listeners that receive this picker.
 */
public class CustomNumberPicker extends MaterialNumberPicker {

    public interface OnValueChangedListener {
        void onValueChange(CustomNumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        void onScrollStateChanged(CustomNumberPicker view, int scrollState);
    }

    private Typeface typeface = Typeface.DEFAULT;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MaterialNumberPicker paints itself white; this wheel shows its page's background, over
        // which the callers set the font colour.
        setBackground(null);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(CustomNumberPicker.this, oldVal, newVal);
            }
        });
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        setOnScrollListener(listener == null ? null : new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onScrollStateChanged(CustomNumberPicker.this, scrollState);
            }
        });
    }

    /** Number of rows the wheel shows. */
    public void setDisplayDigits(int rows) {
        setmItems(rows);
    }

    public void setDigits(int rows) {
        setmItems(rows);
    }

    public void setFontSize(int px) {
        setTextSize(px);
    }

    public void setFontColor(int color) {
        setTextColor(color);
    }

    public void setFontTypeFace(Typeface typeface) {
        this.typeface = typeface;
        applyTypeface();
    }

    /** A Typeface style (Typeface.BOLD, ITALIC, BOLD_ITALIC) on the current font. */
    public void setFontStyle(int style) {
        typeface = Typeface.create(typeface, style);
        applyTypeface();
    }

    /** Every row is drawn at one size; only false, which keeps it so, is passed. */
    public void setmScaleFontSize(boolean scale) {
    }

    private void applyTypeface() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTypeface(typeface);
            }
        }
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            field.setAccessible(true);
            ((Paint) field.get(this)).setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }
}
