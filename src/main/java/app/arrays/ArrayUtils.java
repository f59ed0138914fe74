package app.arrays;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;

/**
 * Conversions between arrays and collections.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * A fixed-size list view of the array.
     */
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }

    /**
     * A new array of the given element type holding the items in iteration order.
     */
    public static <T> T[] toArray(Iterable<? extends T> items, Class<T> type) {
        return Iterables.toArray(items, type);
    }
}
