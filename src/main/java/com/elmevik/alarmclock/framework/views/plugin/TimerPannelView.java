package com.elmevik.alarmclock.framework.views.plugin;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import unnamed.AnimatorFactory;
import unnamed.ScreenUtils;

/**
 * Ring with a progress arc and a dot that follows it. The angle is measured clockwise from the
 * top, and the radius comes from the static diameter, not from the view's measured size.
 */
public class TimerPannelView extends View {
    private int radius = 0; // circle radius
    private float strokeWidth = 0; // border width
    private Paint strokePaint = null;
    private Paint fillPaint = null;
    private int circleColor = 0; // outer ring color
    private int themeColor = 0;
    private float angle = 0; // angle
    private int indicatorColor; // indicator color
    private int arcStrokeWidth = 0;
    private float knobRadius = 0; // Radius of the small ball on the ring

    public TimerPannelView(Context context) {
        super(context);
        indicatorColor = -14797;
        arcStrokeWidth = ScreenUtils.dp(3);

        init();
    }

    public TimerPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorColor = -14797;
        arcStrokeWidth = ScreenUtils.dp(3);

        init();
    }

    public TimerPannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorColor = -14797;
        arcStrokeWidth = ScreenUtils.dp(3);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerPannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        indicatorColor = -14797;
        arcStrokeWidth = ScreenUtils.dp(3);
        init();
    }

    // Initialization data
    private void init() {
        // Initialization radius from the diameter
        radius = diameter / 2;
        // The stroke width is set to 1dp
        strokeWidth = ScreenUtils.dp(1);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Initialize the small radius... The visible area of the small ball
        knobRadius = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Gets the center of the circle
        int xCenter = getWidth() / 2;
        int yCenter = getHeight() / 2;
        strokePaint.setColor(circleColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Draw circle
        canvas.drawCircle(xCenter, yCenter, radius, strokePaint);

        // the moving dot inside the big circle
        fillPaint.setStrokeWidth(0);
        fillPaint.setColor(indicatorColor);// Color
        fillPaint.setStyle(Paint.Style.FILL);
        // Clamps the stored field itself, so a negative progress stays at 0 after the first draw.
        if (angle < 0.0F) {
            // The angle is 0 and the dot also tracks the border to stop here
            angle = 0;
        }
        // The quarter-stroke offset pushes the dot slightly outward from the ring's centre line.
        double pointX = pointOnCircle(angle, radius + strokeWidth / 4, xCenter, true);
        double pointY = pointOnCircle(angle, radius + strokeWidth / 4, yCenter, false);
        // Draw a dot
        canvas.drawCircle((float) pointX, (float) pointY, knobRadius, fillPaint);

        // Progress arc
        strokePaint.setStrokeWidth(arcStrokeWidth);
        strokePaint.setColor(indicatorColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF(xCenter - radius, yCenter - radius, xCenter + radius, yCenter + radius);// 设置个新的长方形，扫描测量

        // Start at the highest point, the angle used
        canvas.drawArc(oval, startAngle, sweepAngle, false, strokePaint);// Draw the arc from the starting angle over the swept angle
    }

    // Calculate the X or Y (trigonometric function) of the point on the circle, angle measured clockwise from the top
    private double pointOnCircle(float angle, float radius, float xyPosition, boolean isX) {
        // Worked values: angle 90 gives (center + r, center), the right edge; angle 180 gives
        // (center, center + r), the bottom. Angles outside 0..360, including NaN, return 0, the
        // view's left or top edge.
        double value;
        if (angle >= 0 && angle <= 90) {// First quadrant
            double rad = angle / (180 / Math.PI);
            if (isX) {
                value = radius * Math.sin(rad) + xyPosition;
            } else {
                value = xyPosition - radius * Math.cos(rad);
            }
        } else if (angle > 270 && angle <= 360) { // the fourth quadrant
            double rad = (angle - 270) / (180 / Math.PI);
            if (isX) {
                value = xyPosition - radius * Math.cos(rad);
            } else {
                value = xyPosition - radius * Math.sin(rad);
            }
        } else if (angle > 180 && angle <= 270) { // third quadrant
            double rad = (angle - 180) / (180 / Math.PI);
            if (isX) {
                value = xyPosition - radius * Math.sin(rad);
            } else {
                value = radius * Math.cos(rad) + xyPosition;
            }
        } else if (angle > 90 && angle <= 180) {// Second quadrant
            double rad = (angle - 90) / (180 / Math.PI);
            if (isX) {
                value = radius * Math.cos(rad) + xyPosition;
            } else {
                value = radius * Math.sin(rad) + xyPosition;
            }
        } else {
            value = 0;
        }
        return value;
    }

    /**
     * Sets the indicator angle to the share of a full circle (360 degrees).
     *
     * @param remaining The remaining amount
     * @param total The amount of a full circle
     */
    public void setProgress(double remaining, double total) {
        // percentage * 360
        angle = (float) (remaining / total * 360);
        // set the swept angle
        sweepAngle = angle - 360;
        // redraw
        invalidate();
    }

    public void reset() {
        // Reset the angle
        angle = 0;
        // Set the scan angle
        {
            sweepAngle = 0;
            startAngle = 270.0F;
        }

        invalidate();
    }

    public static int diameter = ScreenUtils.dp(229);

    // Set the outer ring color
    public void setThemeCirclrColor(int circleColor) {
        this.themeColor = circleColor;
        this.circleColor = circleColor;
        invalidate();
    }

    private float startAngle = 270.0F; // Angle where the arc starts
    private float sweepAngle = 0; // Swept angle of the arc

    public void startAnimation() {
        // The dot is hidden first so that the grow animation starts from nothing.
        knobRadius = 0;

        // Grow the knob radius
        Animator animator = AnimatorFactory.create(350, new AccelerateDecelerateInterpolator(),
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        knobRadius = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                }, 0, ScreenUtils.dp(12) / 2, ScreenUtils.dp(9) / 2);
        animator.start();
        // Thicken animation
        AnimatorFactory.createBetween(ScreenUtils.dp(1), ScreenUtils.dp(3), 300,
                new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        strokeWidth = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                }).start();
    }

    public void restoreThemeColor() {
        // restore color
        circleColor = themeColor;
        // reset the knob
        knobRadius = 0;
        // reset strokeWidth
        strokeWidth = ScreenUtils.dp(1);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        // No invalidate here, so the new color appears only on the next draw.
        indicatorColor = color;
    }
}
