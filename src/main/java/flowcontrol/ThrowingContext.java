package flowcontrol;

import flowcontext.FlowContext;

import functions.FoldOperation;

/**
 * Keeps the throwable in cause and forwards every context operation unchanged to the wrapped
 * context.
 */
public final class ThrowingContext implements FlowContext {
	public final Throwable cause;
	private final FlowContext delegate;

	public ThrowingContext(Throwable throwable, FlowContext flowContext) {
		cause = throwable;
		delegate = flowContext;
	}

	@Override
	public FlowContext minus(ContextKey contextKey) {
		return delegate.minus(contextKey);
	}

	@Override
	public Object fold(Object object, FoldOperation foldOperation) {
		return delegate.fold(object, foldOperation);
	}

	@Override
	public ContextElement get(ContextKey contextKey) {
		return delegate.get(contextKey);
	}

	/**
	 * Returns the delegate's result, so the combined context no longer carries cause.
	 */
	@Override
	public FlowContext plus(FlowContext flowContext) {
		return delegate.plus(flowContext);
	}
}
