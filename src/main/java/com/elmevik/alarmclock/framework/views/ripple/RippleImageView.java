/*
 * Image view that overlays a RippleEffect on its image and clips it to a mask taken from the
 * view's background. Bounds follow the view size, down and move touches move the ripple, drawable
 * state is forwarded, and each effect update invalidates the view. Any non-null background later
 * set with setBackgroundDrawable replaces the mask.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.RippleEffect;

public class RippleImageView extends ImageView implements
        RippleEffect.OnRippleListener {

    private RippleEffect rippleEffect;

    private boolean rippleEnabled = true;

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect();
    }

    private void initEffect() {
        rippleEffect = new RippleEffect(getContext());
        rippleEffect.setListener(this);
        // A background from the layout was applied before the effect existed.
        rippleEffect.setMask(getBackground());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    /**
     * A null background leaves the previous mask in place. A background applied while rippleEffect
     * is still null, as during the superclass constructor, becomes the mask in initEffect.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        if (getBackground() != null) {
            if (rippleEffect != null) {
                rippleEffect.setMask(getBackground());
            }
        }
    }
    /**
     * Exposed so owners can configure the effect, such as its color.
     */
    public RippleEffect getEffect() {
        return rippleEffect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling stays with ImageView; only the down and move positions are copied to the
        // effect, and up or cancel events are not forwarded.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            if (rippleEffect != null && rippleEnabled) {
                rippleEffect.onTouch(event.getX(), event.getY());
            }
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // For a view without children, dispatchDraw runs after onDraw, so the ripple is painted
        // over the image rather than under it.
        if (rippleEffect != null && rippleEnabled) {
            rippleEffect.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // The superclass recomputes the state first, so getDrawableState returns the new state
        // here.
        if (rippleEffect != null && rippleEnabled) {
            rippleEffect.setState(getDrawableState());
        }
    }

    @Override
    public void onRippleUpdate(RippleEffect effect) {
        invalidate();
    }
}
