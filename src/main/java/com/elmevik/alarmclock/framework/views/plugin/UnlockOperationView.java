/*
 * Provides an unlock control that works by dragging. Horizontal touches on a bound view slide the
 * doll image sideways, clamped between the nap button's left edge and the close button's right
 * edge. Getting close enough to either button selects it. On release, a selected and visible
 * button fires the listener's onNap or onClose, and a decelerating animation slides the doll back
 * to rest. Both buttons also respond to plain taps, and the arrow views loop hint animations.
 */
package com.elmevik.alarmclock.framework.views.plugin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmevik.alarmclock.R;

/**
 * Unlock Operation Buttons.
 */
public class UnlockOperationView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    private View arrowLeftView;
    private View arrowRightView;

    private ImageView doll;
    private AnimationDrawable dollAnimation;

    private View closeView;
    private View napView;

    public interface UnlockActionListener {
        void onNap();

        void onClose();
    }

    private UnlockActionListener listener;
    private ValueAnimator restoreAnimator;

    /**
     * dollMinLeft and dollMaxRight hold the doll's rest edges, captured on the first down while
     * still 0; dragOffset is the doll's current distance from rest.
     */
    private int dollMaxRight, dollMinLeft, dragOffset, closeLeft, closeRight;
    private int dollLeftAtDown, dollRightAtDown, touchStartX, touchStartOffset;
    private int napLeft, napRight, lrOffset;
    private Animation arrowLeftAnim, arrowRightAnim;

    /**
     * The animated fraction goes from 1 to 0 and scales dragOffset; for example, an offset of 200
     * at fraction 0.5 puts the doll 100 px from rest. Selection is updated on each frame, so the
     * buttons deselect as the doll passes back.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fractionValue = (Float) animation.getAnimatedValue();
            int offset = (int) (dragOffset * fractionValue);
            doll.layout(dollMinLeft + offset, doll.getTop(), dollMaxRight + offset, doll.getBottom());
            updateCloseNapState(dollMinLeft + offset, dollMaxRight + offset);
        }
    };

    public UnlockOperationView(Context context) {
        super(context);
    }

    public UnlockOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnlockOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * After this call, touches on the given view drive the drag, and x is read in that view's
     * coordinates.
     */
    public void bindTouch(View touchView) {
        touchView.setOnTouchListener(UnlockOperationView.this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // lrOffset is how far the doll must move past a button's near edge before that button
        // counts as selected.
        lrOffset = getResources().getDimensionPixelOffset(R.dimen.unlock_lr_offset);

        doll = (ImageView) findViewById(R.id.doll);
        arrowLeftView = findViewById(R.id.arrow_l);
        arrowRightView = findViewById(R.id.arrow_r);

        closeView = findViewById(R.id.close);
        napView = findViewById(R.id.nap);

        // Only the right arrow starts here, and only if visible in the layout; the left arrow
        // starts through setArrowsVisible.
        if (arrowRightView.getVisibility() == VISIBLE) {
            arrowRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_arrow_right_anim);
            arrowRightView.startAnimation(arrowRightAnim);
        }

        // The doll's drawable must be an AnimationDrawable, or this cast throws.
        dollAnimation = (AnimationDrawable) doll.getDrawable();

        closeView.setOnClickListener(this);
        napView.setOnClickListener(this);

    }

    public void startAnimation() {
        if (!dollAnimation.isRunning()) {
            dollAnimation.start();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == napView) {
            triggerNap();
        } else if (v == closeView) {
            triggerClose();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int x = (int) event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a restore in progress, so the doll is picked up where it is.
                cancelRestore();
                touchStartX = x;
                dollLeftAtDown = doll.getLeft();
                dollRightAtDown = doll.getRight();
                closeRight = closeView.getRight();
                closeLeft = closeView.getLeft();
                napLeft = napView.getLeft();
                napRight = napView.getRight();
                if (dollMinLeft == 0) {
                    dollMinLeft = dollLeftAtDown;
                }
                if (dollMaxRight == 0) {
                    dollMaxRight = dollRightAtDown;
                }
                // A restore stopped above leaves the doll part way, so a release without a move
                // restores from here.
                dragOffset = dollLeftAtDown - dollMinLeft;
                break;
            case MotionEvent.ACTION_MOVE:
                // Layout doll
                int dx = x - touchStartX;
                int offset = touchStartOffset;

                // The doll moves 1.3 times as far as the finger: a 100 px move shifts it by 130
                // px.
                int l = dollLeftAtDown + (int) (1.3 * dx);
                int r = dollRightAtDown + (int) (1.3 * dx);

                // Pins the left edge at the nap button and keeps the doll's width.
                if (l < napLeft) {
                    l = napLeft;
                    r = napLeft + dollRightAtDown - dollLeftAtDown;
                }

                // Pins the right edge at the close button; the left edge moves by the same offset,
                // so the width stays unchanged.
                if (r > closeRight) {
                    offset = (closeRight - dollRightAtDown);
                    r = closeRight;
                    l = dollLeftAtDown + offset;
                }

                doll.layout(l, doll.getTop(), r, doll.getBottom());

                dragOffset = l - dollMinLeft;

                // check if at close button or nap button
                updateCloseNapState(l, r);

                break;
            case MotionEvent.ACTION_UP:

                // Close is checked first, so it wins if both buttons are selected; a hidden button
                // never fires.
                if (closeView.isSelected() && closeView.getVisibility() == VISIBLE) {
                    triggerClose();
                } else if (napView.isSelected() && napView.getVisibility() == VISIBLE) {
                    triggerNap();
                }

                // The doll always slides back, whether or not an action fired.
                restoreDoll();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag fires nothing; the doll returns to rest.
                restoreDoll();
                break;
        }

        return true;
    }

    /**
     * For example, with napRight 200 and lrOffset 30, l = 160 gives 190 < 200 and selects nap,
     * while l = 175 gives 205 and clears it. Close is selected by the mirror test on the right
     * edge. setSelected is called only when the state changes.
     */
    private void updateCloseNapState(int l, int r) {
        // is at nap button?
        if (l + lrOffset < napRight) {
            if (!napView.isSelected()) {
                napView.setSelected(true);
            }
        } else {
            if (napView.isSelected()) {
                napView.setSelected(false);
            }
        }

        // is at close button?
        if (r - lrOffset > closeLeft) {
            if (!closeView.isSelected()) {
                closeView.setSelected(true);
            }
        } else {
            if (closeView.isSelected()) {
                closeView.setSelected(false);
            }
        }
    }

    private void restoreDoll() {
        // return back
        cancelRestore();

        // One animator is built on first use and reused; each run lasts 800 ms and starts from the
        // dragOffset current at that moment.
        if (restoreAnimator == null) {
            restoreAnimator = ValueAnimator.ofFloat(1f, 0);
            restoreAnimator.addUpdateListener(animatorUpdateListener);
            restoreAnimator.setDuration(800);
            restoreAnimator.setInterpolator(new DecelerateInterpolator());
        }

        restoreAnimator.start();
    }

    private void cancelRestore() {
        if (restoreAnimator != null && restoreAnimator.isRunning()) {
            restoreAnimator.cancel();
        }
    }

    private void triggerNap() {
        if (listener != null) {
            listener.onNap();
        }
    }

    private void triggerClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * With no listener set, the nap and close actions do nothing.
     */
    public void setLinstener(UnlockActionListener linstener) {
        this.listener = linstener;
    }

    /**
     * Cancels each arrow animation only if it was loaded and has started.
     */
    public void stopAnimations() {
        if (dollAnimation.isRunning()) {
            dollAnimation.stop();
        }

        if (arrowLeftAnim != null && arrowLeftAnim.hasStarted()) {
            arrowLeftAnim.cancel();
        }

        if (arrowRightAnim != null && arrowRightAnim.hasStarted()) {
            arrowRightAnim.cancel();
        }
    }

    public void resumeAnimation() {
        startAnimation();
        // Restarts the arrows that pauseAnimations cancelled.
        if (arrowRightAnim != null) {
            arrowRightView.startAnimation(arrowRightAnim);
        }
        if (arrowLeftAnim != null && arrowLeftView.getVisibility() == VISIBLE) {
            arrowLeftView.startAnimation(arrowLeftAnim);
        }
    }

    public void pauseAnimations() {
        stopAnimations();
    }

    /**
     * Each call with true loads a new left-arrow animation. Hiding the nap view also stops a
     * release from firing nap, because ACTION_UP checks that the button is visible.
     */
    public void setArrowsVisible(boolean isVisible) {
        if (isVisible) {
            napView.setVisibility(VISIBLE);
            arrowLeftView.setVisibility(VISIBLE);
            arrowLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_arrow_left_anim);
            arrowLeftView.startAnimation(arrowLeftAnim);
        } else {
            napView.setVisibility(INVISIBLE);
            if (arrowLeftAnim != null && arrowLeftAnim.hasStarted()) {
                arrowLeftAnim.cancel();
            }
            arrowLeftView.setVisibility(INVISIBLE);
        }
    }

}
