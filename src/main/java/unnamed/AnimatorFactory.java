package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elmevik.alarmclock.R;

/**
 * View fades, slides and cross-fades, and value animators for custom drawing.
 */
public class AnimatorFactory {

    private static final int FADE_DURATION = 250;

    public static void fadeIn(View view) {
        fadeIn(view, 0, FADE_DURATION);
    }

    /** Ends GONE, so the view stops counting as shown. */
    public static void fadeOut(View view) {
        fadeOut(view, 0, FADE_DURATION);
    }

    public static void fadeIn(View view, int delay, int duration) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setStartDelay(delay).setDuration(duration).setListener(null).start();
    }

    public static void fadeOut(final View view, int delay, int duration) {
        view.animate().cancel();
        view.animate().alpha(0f).setStartDelay(delay).setDuration(duration)
                .setListener(new HideOnEnd(view)).start();
    }

    /** Slides the view up into place (fragment_slide_up_enter). */
    public static void animateIn(Context context, View view, Animation.AnimationListener listener) {
        startAnimation(context, view, R.anim.fragment_slide_up_enter, listener);
    }

    /** Slides the view down out of sight (fragment_slide_down_exit). */
    public static void animateOut(Context context, View view, Animation.AnimationListener listener) {
        startAnimation(context, view, R.anim.fragment_slide_down_exit, listener);
    }

    private static void startAnimation(Context context, View view, int animRes, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    /**
     * Shows viewIn and hides viewOut at once: viewIn fades in while scaling from (fromX, fromY) to
     * (toX, toY), viewOut fades out scaling the opposite way and ends GONE.
     */
    public static void crossFade(View viewIn, View viewOut, float fromX, float toX, float fromY, float toY) {
        viewIn.animate().cancel();
        viewOut.animate().cancel();
        viewIn.setAlpha(0f);
        viewIn.setScaleX(fromX);
        viewIn.setScaleY(fromY);
        viewIn.setVisibility(View.VISIBLE);
        viewIn.animate().alpha(1f).scaleX(toX).scaleY(toY).setStartDelay(0).setDuration(FADE_DURATION)
                .setListener(null).start();
        viewOut.animate().alpha(0f).scaleX(fromX).scaleY(fromY).setStartDelay(0).setDuration(FADE_DURATION)
                .setListener(new HideOnEnd(viewOut)).start();
    }

    /** A float animator over values, not started. */
    public static Animator create(long duration, TimeInterpolator interpolator,
                                  ValueAnimator.AnimatorUpdateListener listener, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(listener);
        return animator;
    }

    /** A float animator from one value to another, not started. */
    public static ValueAnimator create(float from, float to, long duration, TimeInterpolator interpolator,
                                       ValueAnimator.AnimatorUpdateListener listener) {
        return (ValueAnimator) create(duration, interpolator, listener, from, to);
    }

    public static Animator createBetween(float from, float to, long duration, TimeInterpolator interpolator,
                                         ValueAnimator.AnimatorUpdateListener listener) {
        return create(from, to, duration, interpolator, listener);
    }

    /** Hides the view at the end of a fade, unless the fade was cancelled by a newer one. */
    private static class HideOnEnd extends AnimatorListenerAdapter {
        private final View view;
        private boolean cancelled;

        HideOnEnd(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        }
    }
}
