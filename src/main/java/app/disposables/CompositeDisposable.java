/*
 * Holds a set of Disposables that can be disposed together, guarding the set with the object's
 * monitor and a volatile disposed flag. Once dispose has run, the container stays disposed, and
 * further additions are disposed at once and rejected. clear and dispose detach the current set
 * under the lock, then dispose its members outside it. Failures are collected and rethrown only
 * after every member has been tried.
 */
package app.disposables;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.CompositeException;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.disposables.DisposableContainer;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.internal.util.OpenHashSet;

import io.reactivex.internal.util.ExceptionHelper;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Created lazily on the first add and reset to null by clear and dispose.
     */
    OpenHashSet<Disposable> resources;

    /**
     * Read without locking as a fast path; every write and the deciding recheck happen inside
     * synchronized blocks.
     */
    volatile boolean disposed;

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        // The flag is checked again inside the lock because dispose may run between the two
        // checks.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {

                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<Disposable>();
                        resources = set;
                    }

                    set.add(disposable);
                    return true;
                }
            }
        }

        // Reached only when the container is already disposed: the caller's disposable is disposed
        // right away so it is not left active, and false is returned.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        // Disposes the argument only if it was actually held; a disposable that is absent or
        // already removed is left untouched.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Removes without disposing; returns false if the container is disposed or does not hold the
     * disposable.
     */
    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");

        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = resources;
            if (set != null && set.remove(disposable)) {
                return true;
            }
        }

        return false;
    }

    /** Does not prevent new disposables from being added. */
    public void clear() {
        if (disposed) {
            return;
        }

        OpenHashSet<Disposable> tmp;
        synchronized (this) {
            if (disposed) {
                return;
            }

            tmp = resources;
            resources = null;
        }

        // Disposal runs after the lock is released, so the members' dispose code never executes
        // while this monitor is held, and later adds still succeed.
        disposeAll(tmp);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Setting the flag inside the lock means only one caller takes the set, so this path
            // disposes the members at most once.
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }

    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        Object[] entries = set.keys();
        List<Throwable> errors = null;

        // The instanceof test also skips null entries, and each entry gets its dispose attempt
        // even after an earlier one throws.
        for (Object o : entries) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable)o).dispose();
                } catch (Throwable ex) {
                    // throwIfFatal rethrows fatal errors at once and ends the loop; other
                    // throwables are collected.
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        // A single failure is rethrown alone through wrapOrThrow; two or more, for example two of
        // three members failing, are thrown together as a CompositeException holding both.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    public boolean isDisposed() {
        return disposed;
    }
}
