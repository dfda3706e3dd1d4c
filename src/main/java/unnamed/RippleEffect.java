/*
 * Turns press changes into a growing or fading circle and paints it. setState starts the
 * animators, each frame moves radius and alpha and calls the listener, and draw paints the result.
 * The current centre, radius, alpha and animator are kept in fields that both sides share. Bounds
 * and the touch point should be set before the press begins, because enter reads both to pick the
 * centre and the target radius.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

/**
 * Touch ripple painted by its host view: a circle that grows from the last touch point while the
 * host is pressed and fades out after release. The host feeds it touches, drawable states and
 * bounds, draws it in dispatchDraw or onDraw, and redraws on every listener call.
 */
public class RippleEffect {

    public interface OnRippleListener {
        void onRippleUpdate(RippleEffect effect);
    }

    /** Ripple colours picked by setTheme: 0 dark, 1 light. */
    private static final int[] THEME_COLORS = {0x33000000, 0x33FFFFFF};

    /**
     * Growth time in milliseconds, passed to ValueAnimator.setDuration.
     */
    private static final long GROW_DURATION = 350;
    /**
     * Fade time in milliseconds after release.
     */
    private static final long FADE_DURATION = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_IN keeps the layer below only where this paint's source is opaque, so the mask's alpha
     * cuts out the circle.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final RectF layerBounds = new RectF();
    private final Rect maskBounds = new Rect();
    private Drawable mask;
    private int color = 0x33000000;
    private int maxRadius;

    private OnRippleListener rippleListener;

    /**
     * -1 until the first touch; enter falls back to the bounds' centre when the touch point is
     * outside the bounds.
     */
    private float touchX = -1;
    private float touchY = -1;
    private float centerX;
    private float centerY;
    private float radius;
    private float alpha;
    private boolean pressed;
    private ValueAnimator animator;

    public RippleEffect(Context context) {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setListener(OnRippleListener listener) {
        rippleListener = listener;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /** Remembers where the finger is, so the next press grows from there. */
    public void onTouch(float x, float y) {
        touchX = x;
        touchY = y;
        // Only during growth, since pressed is already false while a fade runs; once growth ends,
        // the centre stays put.
        if (pressed && animator != null && animator.isRunning()) {
            centerX = x;
            centerY = y;
        }
    }

    public void setState(int[] drawableState) {
        // A null or empty state array counts as not pressed.
        boolean nowPressed = false;
        if (drawableState != null) {
            for (int state : drawableState) {
                if (state == android.R.attr.state_pressed) {
                    nowPressed = true;
                    break;
                }
            }
        }
        // Repeated states with no press change return here, so a redraw of the drawable state does
        // not restart the animation.
        if (nowPressed == pressed) {
            return;
        }
        pressed = nowPressed;
        if (pressed) {
            enter();
        } else {
            exit();
        }
    }

    /** A mask limits the ripple to the drawable's opaque pixels. */
    public void setMask(Drawable mask) {
        this.mask = mask;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Largest radius the ripple grows to; 0 or less reaches the farthest corner. */
    public void setRadius(int radius) {
        this.maxRadius = radius;
    }

    public void setConfig(ThemeConfig.Effect config) {
        if (config != null) {
            setColor(config.color);
        }
    }

    /** Index into the ripple colours (0 dark, 1 light); any other value keeps the colour. */
    public void setTheme(int themeIndex) {
        if (themeIndex >= 0 && themeIndex < THEME_COLORS.length) {
            setColor(THEME_COLORS[themeIndex]);
        }
    }

    public void draw(Canvas canvas) {
        // Nothing shows before the first press or after a fade ends, since both values are 0 then.
        if (alpha <= 0 || radius <= 0 || bounds.isEmpty()) {
            return;
        }
        paint.setColor(color);
        // The colour's own alpha is scaled, e.g. 0x33 = 51 at alpha 0.5 gives 25.
        paint.setAlpha((int) (Color.alpha(color) * alpha));
        canvas.save();
        canvas.clipRect(bounds);
        if (mask == null) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        } else {
            layerBounds.set(bounds);
            // The circle goes into this layer. The mask goes into a second layer that is
            // composited with DST_IN, and restoreToCount pops both layers in that order.
            int layer = canvas.saveLayer(layerBounds, null);
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.saveLayer(layerBounds, maskPaint);
            // The mask may be a view's background too, so its own bounds are put back after.
            mask.copyBounds(maskBounds);
            mask.setBounds(bounds);
            mask.draw(canvas);
            mask.setBounds(maskBounds);
            canvas.restoreToCount(layer);
        }
        canvas.restore();
    }

    private void enter() {
        // Stops the previous animator so its updates no longer overwrite radius and alpha.
        cancel();
        // Coordinates are truncated to ints for Rect.contains.
        boolean touched = bounds.contains((int) touchX, (int) touchY);
        centerX = touched ? touchX : bounds.exactCenterX();
        centerY = touched ? touchY : bounds.exactCenterY();
        alpha = 1f;
        // The target is fixed from the starting centre; moving the centre later does not change
        // it.
        final float target = targetRadius();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(GROW_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Decelerated fraction times target, e.g. fraction 0.5 with target 100 gives
                // radius 50.
                radius = target * (Float) animation.getAnimatedValue();
                notifyUpdate();
            }
        });
        animator.start();
    }

    private void exit() {
        cancel();
        // The fade continues from wherever growth stopped. For example, with startRadius 40,
        // target 100 and fraction 0.5, the radius is 70 and alpha is 0.5.
        final float startRadius = radius;
        final float target = targetRadius();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(FADE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                radius = startRadius + (target - startRadius) * fraction;
                alpha = 1f - fraction;
                notifyUpdate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when a new press cancels this fade. pressed is true by
                // then, so the new growth is not zeroed.
                if (!pressed) {
                    alpha = 0;
                    radius = 0;
                    notifyUpdate();
                }
            }
        });
        animator.start();
    }

    private void cancel() {
        if (animator != null) {
            ValueAnimator running = animator;
            // Cleared before cancel, so callbacks fired by the cancellation see no current
            // animator.
            animator = null;
            running.cancel();
        }
    }

    private float targetRadius() {
        // A positive radius wins over the corner distance.
        if (maxRadius > 0) {
            return maxRadius;
        }
        // Distance to the farthest corner. For example, bounds 0,0,100,60 with centre (20,10) give
        // dx 80, dy 50 and a radius of about 94.3.
        float dx = Math.max(centerX - bounds.left, bounds.right - centerX);
        float dy = Math.max(centerY - bounds.top, bounds.bottom - centerY);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void notifyUpdate() {
        // With no listener the values still change, but nothing triggers a redraw.
        if (rippleListener != null) {
            rippleListener.onRippleUpdate(this);
        }
    }
}
