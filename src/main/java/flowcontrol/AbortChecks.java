/*
 * Rethrows the abort exception unless its token is that same collector.
 */
package flowcontrol;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class AbortChecks {
	public static final void checkToken(AbortFlowException exception, FlowCollector token) {
		if (exception.token != token) throw exception;
	}
}
