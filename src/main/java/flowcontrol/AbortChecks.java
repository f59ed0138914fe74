package flowcontrol;

import flow.AbortToken;

public abstract class AbortChecks {
	/**
	 * Rethrows unless the exception was raised for this exact token; compared by reference, not
	 * equals.
	 */
	public static final void checkToken(AbortFlowException exception, AbortToken token) {
		if (exception.token != token) throw exception;
	}
}
