/*
 * Holds a camera frame-rate range as min and max ints, with a Kotlin IntRange built from the same
 * bounds. That IntRange answers containment, start, end and emptiness. Equality and hashCode use
 * only min and max, so instances with equal bounds are interchangeable as map or set keys.
 */
package camera.param;

import kotlin.ranges.ClosedRange;
import kotlin.ranges.IntRange;

public final class FpsRange implements CameraParam, ClosedRange {
    public FpsRange(int min, int max) {
        range = new IntRange(min, max);
        this.min = min;
        this.max = max;
    }

    public final int getMax() {
        return max;
    }

    public final int getMin() {
        return min;
    }

    @Override
    public boolean contains(Comparable element) {
        // The element must be a Number, or a ClassCastException follows; intValue truncates
        // fractions, so 29.9 is tested as 29.
        return containsValue(((Number) element).intValue());
    }

    private final IntRange range;

    public final boolean containsValue(int i) {
        return range.contains(i);
    }

    @Override
    public Integer getEndInclusive() {
        return range.getEndInclusive();
    }

    private final int min;
    private final int max;

    /**
     * True for a constant rate, for example FpsRange(30, 30).
     */
    public final boolean isFixed() {
        return max == min;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof FpsRange) {
                FpsRange fpsRange = (FpsRange) o;
                if (min == fpsRange.min && max == fpsRange.max) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public Integer getStart() {
        return range.getStart();
    }

    @Override
    public boolean isEmpty() {
        // The IntRange is empty when min exceeds max, for example FpsRange(30, 15).
        return range.isEmpty();
    }

    @Override
    public int hashCode() {
        return min * 31 + max;
    }

    @Override
    public String toString() {
        return "FpsRange(min=" + min + ", max=" + max + ")";
    }
}
