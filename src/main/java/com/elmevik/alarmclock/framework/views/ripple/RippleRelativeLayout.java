/*
 * RelativeLayout carrying a RippleEffect that reacts to touch and is painted below its children.
 * The effect is created after the superclass constructor. Size changes set its bounds to the full
 * layout, down and move positions drive it, drawable state is forwarded, and its update callback
 * invalidates the layout. Unlike the image variant, the mask comes only from an explicit setMask
 * call.
 */
package com.elmevik.alarmclock.framework.views.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.RippleEffect;

public class RippleRelativeLayout extends RelativeLayout implements
        RippleEffect.OnRippleListener {

    private RippleEffect rippleEffect;

    private boolean rippleEnabled = true;

    public RippleRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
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
        if (rippleEffect != null) {
            rippleEffect.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple does not alter the returned value; it only receives the coordinates of down
        // and move events.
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
            // Drawn ahead of super.dispatchDraw so the children cover the effect.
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

    public void setMask(Drawable mask) {
        // No null check is needed: rippleEffect is assigned in the constructor, so this works on
        // any constructed instance.
        rippleEffect.setMask(mask);
    }

    @Override
    public void onRippleUpdate(RippleEffect effect) {
        invalidate();
    }
}
