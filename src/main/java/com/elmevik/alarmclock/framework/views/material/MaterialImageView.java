/*
 * Draws a filled circle in the mivFillColor color behind the image, centered in the view, with a
 * radius of half the view's shorter side.
 */
package com.elmevik.alarmclock.framework.views.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elmevik.alarmclock.R;

/**
 * Materialize style ImageView
 */
public class MaterialImageView extends ImageView {


    private int fillColor = 0;
    private int radius = 0;
    private Paint paint;

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialImageView);
        fillColor = a.getColor(R.styleable.MaterialImageView_mivFillColor, Color.TRANSPARENT);
        a.recycle();
        initPaint();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, 100 by 60 px gives a radius of 30.
        int wh = Math.min(w, h);
        radius = wh / 2;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Skipped before the first size change and when the fill is transparent, which is the
        // default. The circle is drawn before super.onDraw, so the image sits on top of it.
        if (radius > 0 && fillColor != Color.TRANSPARENT) {
            paint.setColor(fillColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }
        super.onDraw(canvas);
    }
}
