/*
 * Static float helpers for clamping and linear interpolation, where inverseLerp turns a value into
 * a 0..1 fraction of a range.
 */
package unnamed;

import java.util.Random;

public final class MathUtils {

    /**
     * Example: value 15 between 10 and 20 gives 0.5, while 25 gives 1.5 and is clamped to 1.
     */
    public static float inverseLerp(float value, float min, float max) {
        return MathUtils.clamp((value - min) / (max - min), 0.0F, 1.0F);
    }

    public static float clamp(float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    private static final Random random = new Random();

    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

}
