/*
 * Maps a type code to a new TimeInterpolator and passes the factor to each curve that takes one.
 * Codes outside 1 to 7 give a linear curve.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Interpolators by type code. The factor is the curve's strength: the power of accelerate and
 * decelerate, the tension of anticipate and overshoot, the number of cycles.
 */
public class InterpolatorFactory {

    public static TimeInterpolator create(int type, float factor) {
        switch (type) {
            case 1:
                // For example, create(1, 1f) gives the plain t-squared acceleration.
                return new AccelerateInterpolator(factor);
            case 2:
                // The factor is ignored for this curve.
                return new AccelerateDecelerateInterpolator();
            case 3:
                return new AnticipateInterpolator(factor);
            case 4:
                // For example, create(4, 2f) overshoots with tension 2, the same as
                // OvershootInterpolator's default.
                return new OvershootInterpolator(factor);
            case 5:
                return new DecelerateInterpolator(factor);
            case 6:
                return new AnticipateOvershootInterpolator(factor);
            case 7:
                return new CycleInterpolator(factor);
            // Zero, negative and unknown codes all fall back to linear, so a stored code that
            // doesn't match still yields a curve.
            default:
                return new LinearInterpolator();
        }
    }
}
