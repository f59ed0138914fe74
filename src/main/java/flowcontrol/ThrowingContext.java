/*
 * Coroutine context that carries a Throwable next to another context. All four context operations
 * forward unchanged to that delegate, so it acts exactly as the wrapped context while exposing
 * cause through its field.
 */
package flowcontrol;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class ThrowingContext implements CoroutineContext {
	public final Throwable cause;
	private final CoroutineContext delegate;

	public ThrowingContext(Throwable throwable, CoroutineContext flowContext) {
		cause = throwable;
		delegate = flowContext;
	}

	@Override
	public CoroutineContext minusKey(Key contextKey) {
		return delegate.minusKey(contextKey);
	}

	@Override
	public Object fold(Object object, Function2 foldOperation) {
		return delegate.fold(object, foldOperation);
	}

	@Override
	public Element get(Key contextKey) {
		return delegate.get(contextKey);
	}

	@Override
	public CoroutineContext plus(CoroutineContext flowContext) {
		return delegate.plus(flowContext);
	}
}
