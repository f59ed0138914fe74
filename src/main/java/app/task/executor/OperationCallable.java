/*
 * Adapts an OperationExecutor.Operation to a Callable whose call runs the operation's function and
 * returns its result.
 */
package app.task.executor;

import java.util.concurrent.Callable;

final class OperationCallable implements Callable {

    OperationCallable(OperationExecutor.Operation operation) {
        this.operation = operation;
    }

    public final Object call() {
        return this.operation.getFunction().invoke();
    }

    final OperationExecutor.Operation operation;
}
