package flowcontrol;

import flowcontext.EmptyContext;
import flowcontext.FlowCollector;
import flowcontext.FlowContext;

final class EmptyCollector implements FlowCollector {
	public static final EmptyCollector INSTANCE = new EmptyCollector();
	private static final FlowContext emptyContext = EmptyContext.INSTANCE;

	@Override
	public FlowContext getContext() {
		return emptyContext;
	}

	/**
	 * Discards every value. The private constructor keeps INSTANCE the only instance.
	 */
	@Override
	public void resume(Object object) {
	}

	private EmptyCollector() {
	}
}
