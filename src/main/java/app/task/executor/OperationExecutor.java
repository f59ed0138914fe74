/*
 * Runs Operation objects on an ExecutorService and keeps the futures of cancellable ones so they
 * can be cancelled together. submit wraps each operation in an OperationCallable, records the
 * future only when the operation is cancellable, and then prunes recorded futures that are already
 * done or cancelled. cancelAll cancels, with interruption, every recorded future still active and
 * then empties the list. Futures of non-cancellable operations are never recorded, so cancelAll
 * leaves them running.
 */
package app.task.executor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OperationExecutor {

    private final ExecutorService executor;
    /**
     * Futures of cancellable operations that removeDone has not pruned and cancelAll has not
     * cleared.
     */
    private final LinkedList<Future<?>> pending;

    /**
     * Pairs a cancel flag with the function to run; equality and hash are both taken from these
     * two fields.
     */
    public static final class Operation {

        private final boolean cancellable;
        private final Function0 function;

        public Operation(boolean cancellable, Function0 function) {
            this.cancellable = cancellable;
            this.function = function;
        }

        public final boolean isCancellable() {
            return this.cancellable;
        }

        public final Function0 getFunction() {
            return this.function;
        }

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof Operation) {
                    Operation that = (Operation)other;
                    if (this.cancellable == that.cancellable && Intrinsics.areEqual(this.function, that.function)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * The flag becomes 1 or 0 and is multiplied by 31 before the function's hash is added;
         * e.g. a cancellable operation whose function hashes to 5 gives 36, and a null function
         * adds 0.
         */
        public int hashCode() {
            boolean flag = this.cancellable;
            int flagValue;
            if (flag) {
                flagValue = 1;
            } else {
                flagValue = flag ? 1 : 0;
            }

            byte flagByte = (byte)flagValue;
            int result = flagByte * 31;
            Function0 callback = this.function;
            return result + (callback != null ? callback.hashCode() : 0);
        }

        public String toString() {
            return "Operation(cancellable=" + this.cancellable + ", function=" + this.function + ")";
        }

        // Bit 0 of mask set means cancellable was not given and defaults to false.
        public Operation(boolean cancellable, Function0 function, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? false : cancellable, function);
        }

    }

    public OperationExecutor(ExecutorService executor) {
        this.executor = executor;
        this.pending = new LinkedList();
    }

    /**
     * Static route to isActive, called by the filter inside removeDone.
     */
    public static final boolean checkActive(OperationExecutor owner, Future future) {
        return owner.isActive(future);
    }

    /**
     * Removes every pending future for which InactiveFilter returns true, that is, each one that
     * is done or cancelled.
     */
    private final void removeDone() {
         final class InactiveFilter extends Lambda implements Function1 {

             InactiveFilter() {
                 super(1);
             }

             public final boolean isInactive(Future it) {
                 return !OperationExecutor.checkActive(OperationExecutor.this, it);
             }

            @Override
            public Object invoke(Object value) {
                return isInactive((Future) value);
            }
        }

        CollectionsKt.removeAll(pending, new InactiveFilter());
    }

    /**
     * A future counts as active while it is neither cancelled nor done.
     */
    private final boolean isActive(Future future) {
        boolean active;
        if (!future.isCancelled() && !future.isDone()) {
            active = true;
        } else {
            active = false;
        }

        return active;
    }

    /**
     * Cancels only the futures that are still active, allowing running ones to be interrupted,
     * then empties the list, including futures that had already finished.
     */
    public final void cancelAll() {
        Iterable items = this.pending;
        Collection activeFutures = new ArrayList();
        Iterator iterator = items.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            Future it = (Future)element;
            if (this.isActive(it)) {
                activeFutures.add(element);
            }
        }

        items = activeFutures;
        iterator = items.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            Future it = (Future)element;
            it.cancel(true);
        }

        this.pending.clear();
    }

    /**
     * The future is returned to the caller whether or not it is tracked; pruning runs after the
     * add, so a task that has already finished may be dropped at once.
     */
    public final Future submit(Operation operation)  {
        Future future = this.executor.submit(new OperationCallable(operation));
        if (operation.isCancellable()) {
            this.pending.add(future);
        }

        this.removeDone();
        return future;
    }

    // Bit 0 of mask set means no executor was given and a single-thread executor is used.
    public OperationExecutor(ExecutorService executor, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Executors.newSingleThreadExecutor(daemonThreadFactory()) : executor);
    }

    /**
     * Threads are marked as daemons so an idle single-thread executor does not keep the JVM from
     * exiting.
     */
    private static ThreadFactory daemonThreadFactory() {
        final ThreadFactory base = Executors.defaultThreadFactory();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = base.newThread(runnable);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

}
