package camera.param;

import ranges.IntInterval;
import ranges.ValueRange;

public final class FpsRange implements CameraParam, ValueRange {
    public FpsRange(int min, int max) {
        range = new IntInterval(min, max);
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
        // Non-Number elements throw ClassCastException. Fractions are truncated, so 29.9 is tested
        // as 29.
        return containsValue(((Number) element).intValue());
    }

    private final IntInterval range;

    public final boolean containsValue(int i) {
        return range.contains(i);
    }

    @Override
    public Integer getUpper() {
        return range.getUpper();
    }

    private final int min;
    private final int max;

    /**
     * True when min equals max, for example (30, 30).
     */
    public final boolean isFixed() {
        return max == min;
    }

    /**
     * Compares min and max only. The interval is built from the same values.
     */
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
    public Integer getLower() {
        return range.getLower();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. For example, (15, 30) hashes to 495.
        return min * 31 + max;
    }

    @Override
    public String toString() {
        return "FpsRange(min=" + min + ", max=" + max + ")";
    }
}
