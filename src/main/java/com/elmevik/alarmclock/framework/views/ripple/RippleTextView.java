/*
 * TextView overlaid with a RippleEffect that tracks touches. The effect is built after the
 * superclass constructor. It receives the full view size as bounds, the positions of down and move
 * events, and each drawable state change. It asks for a redraw through onRippleUpdate, which
 * invalidates the view.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import unnamed.RippleEffect;

public class RippleTextView extends TextView implements
        RippleEffect.OnRippleListener {

    private RippleEffect rippleEffect;

    private boolean rippleEnabled = true;

    public RippleTextView(Context context) {
        this(context, null);
    }

    public RippleTextView(Context context, AttributeSet attrs) {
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
        // Skips calls made before initEffect has assigned the effect.
        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    public RippleEffect getEffect() {
        return rippleEffect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // TextView keeps full control of consumption; the ripple never changes the returned value.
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
            // On a view without children, dispatchDraw follows onDraw, so the ripple paints over
            // the text.
            rippleEffect.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (rippleEffect != null && rippleEnabled) {
            // Forwarded after super so the effect sees the freshly computed state.
            rippleEffect.setState(getDrawableState());
        }
    }

    @Override
    public void onRippleUpdate(RippleEffect effect) {
        invalidate();
    }
}
