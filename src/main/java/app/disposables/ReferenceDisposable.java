/*
 * Stores a value in an atomic reference where null means disposed, giving subclasses one-time
 * cleanup through onDispose.
 */
package app.disposables;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.functions.ObjectHelper;

abstract class ReferenceDisposable extends AtomicReference implements Disposable {
    ReferenceDisposable(Object value) {
        // A null value is rejected because it would make the instance look already disposed.
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        Object value = get();
        if (value != null) {
            // getAndSet lets only one of several racing callers receive the non-null value, so
            // onDispose runs at most once; the earlier get skips the write when already disposed.
            value = getAndSet(null);
            if (value != null) {
                onDispose(value);
            }
        }
    }

    protected abstract void onDispose(Object value);
}
