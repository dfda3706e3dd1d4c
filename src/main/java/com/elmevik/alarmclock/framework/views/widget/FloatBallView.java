/*
 * Clickable bar whose setVisibility is replaced by slide animations and whose clicks are forwarded
 * to an OnBallClickListener. currentVisibility holds the last requested state. setVisibility
 * starts the matching slide and records the request, and onAnimationEnd later applies the real
 * visibility and clickability from that field. Any non-VISIBLE request hides, and a finished hide
 * always ends as GONE.
 */
package com.elmevik.alarmclock.framework.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Layout that slides in and out instead of switching visibility at once. A show makes the view
 * visible as its slide starts; a hide applies GONE when its slide ends.
 */
public class FloatBallView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    private OnBallClickListener clickCallback;
    TranslateAnimation showAnim,hideAnim;
    /**
     * Starts at 0, which is View.VISIBLE and matches a new view's default, so a first
     * setVisibility(VISIBLE) returns early.
     */
    int currentVisibility;

    public FloatBallView(Context context) {
        super(context);
    }

    public FloatBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatBallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clicks are wired only here, so only an inflated instance forwards clicks to the
        // callback.
        setOnClickListener(this);
    }

    @Override
    public void setVisibility(int visibility) {

        if (currentVisibility == visibility) {
            return;
        }

        if (visibility == VISIBLE) {
            startShowAnimation();
        } else {
            startHideAnimation();
        }

        // Recorded after the slide starts, so an end callback from a slide stopped by
        // clearAnimation still sees the previous state.
        currentVisibility = visibility;
    }

    /**
     * 显示动画
     */
    private void startShowAnimation() {
        if (showAnim == null) {
            // Slides down from one own height above its place to its place; with
            // BounceInterpolator, the 1500 ms slide bounces at the end.
            showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF,0.0f);
            showAnim.setInterpolator(new BounceInterpolator());
            showAnim.setDuration(1500);
            showAnim.setFillAfter(true);
            showAnim.setFillEnabled(true);
            showAnim.setAnimationListener(this);
        }
        // Stops any running slide. The new one starts from its own start point, not from where the
        // old one stopped. A GONE view runs no animation, so it is made visible after the stopped
        // hide has applied GONE.
        clearAnimation();
        super.setVisibility(VISIBLE);
        startAnimation(showAnim);

    }

    /**
     * 隐藏动画
     */
    private void startHideAnimation() {
        if (hideAnim == null) {
            // Slides from its place up by its own height in 500 ms at constant speed; fill-after
            // keeps it shifted up until the next clearAnimation.
            hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF,-1.0f);
            hideAnim.setInterpolator(new LinearInterpolator());
            hideAnim.setDuration(500);
            hideAnim.setFillAfter(true);
            hideAnim.setFillEnabled(true);
            hideAnim.setAnimationListener(this);
        }
        clearAnimation();
        startAnimation(hideAnim);
    }

    @Override
    public void onClick(View v) {
        if (clickCallback != null) {
            clickCallback.onBallClick(v);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reads the state requested last, not which animation ended; a finished show enables
        // clicks, and a finished hide applies GONE and disables them.
        if (currentVisibility == VISIBLE) {
            super.setVisibility(VISIBLE);
            setClickable(true);
        } else {
            super.setVisibility(GONE);
            setClickable(false);
        }

    }

    public interface OnBallClickListener {
        public void onBallClick(View v);
    }

    public void setCallback(OnBallClickListener callback) {
        this.clickCallback = callback;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
