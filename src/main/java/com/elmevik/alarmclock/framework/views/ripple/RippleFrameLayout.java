/*
 * Wraps FrameLayout with a RippleEffect that follows touches and is painted beneath the children.
 * The effect is built after the superclass constructor returns. Its bounds track the view's full
 * size, down and move touches feed it coordinates, and drawable state changes are passed on. Each
 * update callback from the effect invalidates the layout, so dispatchDraw paints the next frame.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.RippleEffect;

public class RippleFrameLayout extends FrameLayout implements
        RippleEffect.OnRippleListener {

    private RippleEffect rippleEffect;

    private boolean rippleEnabled = true;

    public RippleFrameLayout(Context context) {
        this(context, null);
    }

    public RippleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEffect();
    }

    private void initEffect() {
        rippleEffect = new RippleEffect(getContext());
        rippleEffect.setListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Null until initEffect runs after the superclass constructor, so calls arriving before
        // then must skip the effect.
        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unchanged, so the ripple never decides whether the
        // event is consumed; if the down is not consumed, later moves do not reach this view.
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
        if (rippleEffect != null && rippleEnabled) {
            // Drawn before super.dispatchDraw, so the children paint over the ripple.
            rippleEffect.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (rippleEffect != null && rippleEnabled) {
            rippleEffect.setState(getDrawableState());
        }
    }

    public RippleEffect getEffect() {
        return rippleEffect;
    }

    @Override
    public void onRippleUpdate(RippleEffect effect) {
        invalidate();
    }
}
