/*
 * Singleton continuation with the empty coroutine context that discards every result it is resumed
 * with, for calls that need a continuation but no follow-up.
 */
package flowcontrol;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyCollector implements Continuation {
	public static final EmptyCollector INSTANCE = new EmptyCollector();
	private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

	@Override
	public CoroutineContext getContext() {
		return emptyContext;
	}

	@Override
	public void resumeWith(Object object) {
	}

	private EmptyCollector() {
	}
}
