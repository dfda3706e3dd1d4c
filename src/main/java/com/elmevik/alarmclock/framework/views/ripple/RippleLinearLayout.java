/*
 * Adds a touch-following RippleEffect to a LinearLayout, drawn under the child views. Construction
 * creates the effect once the superclass is set up. Afterwards size changes set its bounds to the
 * whole layout, down and move touches pass it their positions, and drawable state is copied into
 * it. Its update callback triggers invalidate, so the next dispatchDraw shows the change.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import unnamed.RippleEffect;

public class RippleLinearLayout extends LinearLayout implements
        RippleEffect.OnRippleListener {

    private RippleEffect rippleEffect;

    private boolean rippleEnabled = true;

    public RippleLinearLayout(Context context) {
        this(context, null);
    }

    public RippleLinearLayout(Context context, AttributeSet attrs) {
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
        // Guards against size changes delivered before initEffect has created the effect.
        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch consumption is whatever LinearLayout decides; the ripple only observes down and
        // move coordinates.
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
            // Painting the effect before the children keeps every child on top of it.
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
