/*
 * Runs its Runnable on dispose, at most once, through the base class.
 */
package app.disposables;

final class RunnableDisposable extends ReferenceDisposable {
    RunnableDisposable(Runnable runnable) {
        super(runnable);
    }

    @Override
    protected void onDispose(Object value) {
        runAction((Runnable) value);
    }

    protected void runAction(Runnable value) {
        value.run();
    }

    @Override
    public String toString() {
        // After disposal the reference is null, so the text ends with "null)".
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + String.valueOf((Object) get()) + ")";
    }
}
