/*
 * Static integer helpers that bound values instead of failing or wrapping.
 */
package app.math;

import com.google.common.base.Preconditions;

public abstract class MathUtils extends MathBase {

    public static int clamp(int midPoint, int min, int max) {
        Preconditions.checkArgument(min <= max,
                "min (%s) must be less than or equal to max (%s)", min, max);
        // Example: clamp(15, 0, 10) gives max(15, 0) = 15, then min(15, 10) = 10; an inverted
        // range throws IllegalArgumentException before any math.
        return Math.min(Math.max(midPoint, min), max);
    }

    public static int saturatedCast(long value) {
        if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) value;
    }
}
