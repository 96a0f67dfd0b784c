/*
 * Base for named loggers: it stores a checked name, logs uncaught runtime exceptions as warnings
 * with their cause, and chooses a level for stream exception reports.
 */
package unnamed;

import java.io.Serializable;

public abstract class AbstractLogger implements Logger2, Serializable {
	public final String name;

	public AbstractLogger(final String name) {
		ParamChecks.checkParameter(name, "name");
		this.name = name;
	}

	@Override public final void logUncaught(final RuntimeException re) {
		warnWithCause("Unexpected exception:", re);
	}

	@Override public final void logStreamException(final Object... objArr) {
		// The value from requireDecrement(2) picks the level: 0 traces only the arguments, and 1
		// to 4 log the fixed message at debug, info, warn or error.
		switch (HashUtil.requireDecrement(2)) {
		case 0:
			trace(objArr); return;
		case 1:
			debug("{} Stream exception thrown for unknown stream {}.", objArr); return;
		case 2:
			info("{} Stream exception thrown for unknown stream {}.", objArr); return;
		case 3:
			warn("{} Stream exception thrown for unknown stream {}.", objArr); return;
		case 4:
			error("{} Stream exception thrown for unknown stream {}.", objArr); return;
		}
		// Reached for any value outside 0 to 4.
		throw new Error();
	}

	@Override public final String toString() {
		return new StringBuilder(ClassNames.simpleName(this)).append('(').append(this.name).append(')').toString();
	}
}
