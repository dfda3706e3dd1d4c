/*
 * Draws a stopwatch dial: a ring that fills clockwise from the top as seconds pass, and a dot that
 * travels the same circle with a translucent pulse behind it. setSecACircle fixes how many seconds
 * make one lap and has to come before setSecond, which maps an elapsed count to a point on the
 * ring and records whether a full lap has passed. startAnimations plays a short grow-and-shrink of
 * the dot together with the fading pulse, and applyTheme replaces the colors that onDraw reads.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.elmevik.alarmclock.R;

import unnamed.AnimatorFactory;
import unnamed.ConfiguredItem;
import unnamed.ThemeManager;

public class SwPannelView extends View {

    private Paint ringPaint, dotPaint, fillPaint;
    private int secondCount, currentSecond;
    private float degreesPerSecond;
    private int outerRadius, orbitRadius;
    private float dotRadius, pulseRadius, pulseBaseRadius;
    /**
     * Set once setSecond sees at least one complete lap; the whole ring is then drawn in white
     * instead of as a partial arc.
     */
    private boolean fullLap;
    private RectF outerRect, orbitRect;

    private int accentColor, backgroundColor, whiteColor;

    private ValueAnimator dotAnimator, pulseAnimator;

    public SwPannelView(Context context) {
        this(context, null);
    }

    public SwPannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwPannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        currentSecond = 0;

        accentColor = getResources().getColor(R.color.colorAccent);
        backgroundColor = getResources().getColor(R.color.stopwatch_circle_bg);
        whiteColor = getResources().getColor(R.color.white);

        outerRadius = orbitRadius = getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_circle_radius);
        dotRadius = getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_dot_radius);
        pulseRadius = pulseBaseRadius = dotRadius * 2;

        outerRect = new RectF();
        orbitRect = new RectF();

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_circle_width));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(getResources().getColor(R.color.white));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getResources().getColor(R.color.white));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(accentColor);
        // The pulse stays unseen until its first run, which ends at alpha 0 again.
        fillPaint.setAlpha(0);

        dotAnimator = ValueAnimator.ofFloat(dotRadius, dotRadius * 2, dotRadius);
        dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotRadius = (float) animation.getAnimatedValue();

                invalidate();
            }
        });
        dotAnimator.setDuration(200);

        pulseAnimator = AnimatorFactory.create(pulseRadius, pulseRadius * 3, 130, new LinearInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseRadius = (float) animation.getAnimatedValue();

                // 128 -> 0
                int alpha = (int) (192 - pulseRadius * 128 / pulseBaseRadius / 2);

                // With r the pulse radius and b its base radius, alpha is 192 - 64r/b: 128 at r =
                // b, 64 at r = 2b and 0 at r = 3b.
                fillPaint.setAlpha(alpha);

                invalidate();
            }
        });
        pulseAnimator.setStartDelay(100);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateRects(w, h);
    }

    private void updateRects(int w, int h) {
        // A zero size gives no usable center, so the rects keep their previous values.
        if (w == 0 || h == 0) {
            return;
        }

        // These are integer halves, so an odd size puts the center half a pixel left or up.
        float cx = w / 2;
        float cy = h / 2;
        outerRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        orbitRect.set(cx - orbitRadius, cy - orbitRadius, cx + orbitRadius, cy + orbitRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw outer ring

        if (fullLap) {
            ringPaint.setColor(whiteColor);
            canvas.drawOval(outerRect, ringPaint);
        } else {
            ringPaint.setColor(backgroundColor);
            canvas.drawOval(outerRect, ringPaint);

            ringPaint.setColor(whiteColor);
            // A start angle of -90 is the top of the oval, and the sweep grows clockwise. For
            // example, 60 seconds per lap gives 6 degrees per second and 90 degrees at second 15.
            canvas.drawArc(outerRect, -90, degreesPerSecond * currentSecond, false, ringPaint);
        }

        // Draw dot

        float angle = (float) (degreesPerSecond * currentSecond * Math.PI / 180);

        // Sine for x and negative cosine for y put angle 0 at the top and move clockwise, matching
        // the arc; at 90 degrees the dot sits at the right edge of the orbit.
        final double x = orbitRadius * Math.sin(angle) + orbitRect.centerX();
        final double y = -orbitRadius * Math.cos(angle) + orbitRect.centerY();

        dotPaint.setColor(accentColor);

        // The pulse sits under the dot.
        canvas.drawCircle((float) x, (float) y, pulseRadius, fillPaint);
        canvas.drawCircle((float) x, (float) y, dotRadius, dotPaint);
    }

    public void setSecACircle(int second) {
        secondCount = second;
        // A positive count is expected: 0 makes this angle infinite and makes setSecond divide by
        // zero.
        degreesPerSecond = 360F / second;
    }

    public void reset() {
        currentSecond = 0;
        fullLap = false;
        invalidate();
    }

    public void setSecond(int second) {
        // With 60 seconds per lap, second 75 gives currentSecond 15 and fullLap true, so the ring
        // is drawn full and the dot sits at 90 degrees.
        currentSecond = second % secondCount;
        fullLap = second / secondCount != 0;
        invalidate();
    }

    public void startAnimations() {
        // Cancelling first stops any run in progress before the radii are reset and both
        // animations start over.
        dotAnimator.cancel();
        pulseAnimator.cancel();

        dotRadius = getResources().getDimensionPixelSize(R.dimen.stopwatch_clock_dot_radius);
        pulseRadius = dotRadius * 2;

        dotPaint.setAlpha(128);

        dotAnimator.start();
        pulseAnimator.start();
    }

    public void applyTheme() {
        ConfiguredItem currentItem = ThemeManager.getInstance().getCurrentItem();

        // Without a current theme item the existing colors stay. Otherwise the new colors appear
        // on the next draw, because onDraw reads them each time for the ring and the dot.
        if (currentItem != null) {
            backgroundColor = currentItem.getConfig().colors.background;
            whiteColor = currentItem.getConfig().colors.white;
            accentColor = currentItem.getConfig().colors.accent;

            invalidate();
        }
    }
}
