/*
 * Paints a full-view background image and swaps it for a new one with a circular reveal.
 * setBackground installs an image at once, and reveal places the new image in pendingDrawable and
 * animates a circular clip path outward from a point given by ScreenUtils. When the animation
 * reaches its end, the pending image becomes the current one. onDraw always draws the current
 * image scaled to cover the view, then draws any pending image on top, clipped to the circle. Both
 * images are given bounds centred on the origin, so the drawing code only has to translate to the
 * view centre.
 */
package com.elmevik.alarmclock.framework.views.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.elmevik.alarmclock.framework.views.widget.CustomView;

import unnamed.InterpolatorFactory;
import unnamed.ScreenUtils;

/**
 * Background
 *
 * Draws currentDrawable scaled to cover the view and, during a reveal, pendingDrawable over it
 * inside a growing circle.
 */
public class BackgroundView extends CustomView {

    /**
     * Anti-aliased in init, but onDraw never passes it to a draw call.
     */
    private Paint paint = new Paint();
    private ValueAnimator revealAnimator;
    /**
     * Circle that limits where pendingDrawable is drawn; the reveal animation rebuilds it on every
     * frame.
     */
    private Path clipPath;

    private Drawable currentDrawable;
    private Drawable pendingDrawable;

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        clipPath = new Path();
        // Starting circle at the current ScreenUtils.screenBottom radius, used until the first
        // reveal frame replaces it.
        clipPath.addCircle(ScreenUtils.screenCenterX, ScreenUtils.screenOriginX,
                ScreenUtils.screenBottom, Path.Direction.CW);
        // Canvas.clipPath is not supported on hardware-accelerated canvases before API 18, so
        // older devices draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void reveal(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // Only one reveal runs at a time; cancelling stops the earlier animator from updating the
        // shared clipPath.
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        pendingDrawable = drawable;
        int halfWidth = pendingDrawable.getIntrinsicWidth() / 2;
        int halfHeight = pendingDrawable.getIntrinsicHeight() / 2;

        pendingDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);

        // hw and hh are the largest horizontal and vertical distances from the circle centre to a
        // view edge, so their hypotenuse reaches the farthest corner. Example: a 1080x1920 view
        // with centre (540, 0) gives hw 540, hh 1920 and a radius of about 1994.5, enough to cover
        // the whole view.
        int hw = Math.max(ScreenUtils.screenCenterX, getMeasuredWidth() - ScreenUtils.screenCenterX);
        int hh = Math.max(ScreenUtils.screenOriginX, getMeasuredHeight() - ScreenUtils.screenOriginX);
        ScreenUtils.screenBottom = (float) Math.sqrt(hw * hw + hh * hh);

        revealAnimator = ValueAnimator.ofFloat(0f, 1f);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                clipPath.reset();
                clipPath.addCircle(ScreenUtils.screenCenterX, ScreenUtils.screenOriginX,
                        ScreenUtils.screenBottom * value, Path.Direction.CW);
                // At the final frame the revealed image replaces the current one, and the pending
                // slot is cleared so onDraw stops drawing it.
                if (value >= 1f) {
                    currentDrawable = pendingDrawable;
                    pendingDrawable = null;
                }
                invalidate();
            }
        });
        revealAnimator.setDuration(300);
        revealAnimator.setStartDelay(0);
        revealAnimator.setInterpolator(InterpolatorFactory.create(5, 1));
        revealAnimator.start();
    }


    @Override
    public void setBackground(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        currentDrawable = drawable;
        int halfWidth = currentDrawable.getIntrinsicWidth() / 2;
        int halfHeight = currentDrawable.getIntrinsicHeight() / 2;

        // Centring the bounds on (0,0) lets onDraw scale about the origin and place the image at
        // the view centre.
        currentDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentDrawable != null) {
            int dh = currentDrawable.getIntrinsicHeight();
            int dw = currentDrawable.getIntrinsicWidth();
            int vh = getHeight();
            int vw = getWidth();
            float scale;
            float dx;
            float dy;
            // Taking the smaller of the two size ratios makes the image cover both dimensions,
            // cropping the other. Example: a 1000x2000 image in a 1080x1920 view gives 0.926 and
            // 1.042; 1/0.926 + 0.01 is about 1.09, so it is drawn 1090x2180.
            float scalew = dw / (float) vw;
            float scaleh = dh / (float) vh;

            scale = scalew < scaleh ? scalew : scaleh;
            dx = vw / 2;
            dy = vh / 2;

            canvas.save();
            canvas.translate(dx, dy);
            scale = 1 / scale + 0.01f;
            canvas.scale(scale, scale, 0, 0);
            currentDrawable.draw(canvas);
            canvas.restore();
        }
        if (pendingDrawable != null) {
            // The outer save holds the clip and the inner save holds the transform, so both
            // restores are needed.
            canvas.save();
            canvas.clipPath(clipPath);

            int dh = pendingDrawable.getIntrinsicHeight();
            int dw = pendingDrawable.getIntrinsicWidth();
            int vh = getHeight();
            int vw = getWidth();
            float scale;
            float dx;
            float dy;
            float scalew = dw / (float) vw;
            float scaleh = dh / (float) vh;

            scale = scalew < scaleh ? scalew : scaleh;
            dx = vw / 2;
            dy = vh / 2;

            canvas.save();
            canvas.translate(dx, dy);
            scale = 1 / scale + 0.01f;
            canvas.scale(scale, scale, 0, 0);
            pendingDrawable.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }
}
