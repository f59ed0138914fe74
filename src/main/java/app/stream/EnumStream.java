package app.stream;

import com.google.common.collect.Streams;

import java.util.stream.Stream;

/**
 * Streams over the items of a list or other collection, in its iteration order.
 */
public final class EnumStream {
    private EnumStream() {
    }

    public static <T> Stream<T> of(Iterable<T> items) {
        return Streams.stream(items);
    }
}
