package app.disposables;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.EmptyDisposable;

import io.reactivex.internal.functions.Functions;

import io.reactivex.internal.functions.ObjectHelper;

public abstract class Disposables {

    /**
     * Returns the shared Disposable that has no resource to clean up.
     */
    public static Disposable disposed() {
        // Always the same instance, unlike empty(), which builds a new object on each call.
        return EmptyDisposable.INSTANCE;
    }

    public static Disposable empty() {
        return fromRunnable(Functions.EMPTY_RUNNABLE);
    }

    /**
     * Construct a Disposable by wrapping a Runnable that is executed exactly once
     * when the dispose method is invoked.
     */
    public static Disposable fromRunnable(Runnable run) {
        // A null runnable is rejected here rather than on dispose.
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }
}
