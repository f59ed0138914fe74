package flowcontrol;

import kotlinx.coroutines.flow.FlowCollector;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException {
	/**
	 * Matched by identity in AbortChecks.checkToken; transient, so it is dropped when the
	 * exception is serialized.
	 */
	public final transient FlowCollector token;

	public AbortFlowException(FlowCollector token) {
		super("Flow was aborted, no more elements needed");
		this.token = token;
	}

	// Used only for control flow, so no stack trace is captured.
	@Override
	public Throwable fillInStackTrace() {
		setStackTrace(new StackTraceElement[0]);
		return this;
	}
}
