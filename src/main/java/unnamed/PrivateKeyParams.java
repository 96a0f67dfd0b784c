/*
 * Holds a private scalar d that must lie in [1, n-1] for the domain order n and can be destroyed
 * once, after which getScalar fails. destroyed is volatile so getScalar sees destruction without
 * taking the lock.
 */
package unnamed;

import java.math.BigInteger;

import javax.security.auth.Destroyable;

public final class PrivateKeyParams extends KeyParametersBase implements Destroyable {
	public BigInteger d;
	public volatile boolean destroyed;

	public PrivateKeyParams(BigInteger d, DomainParameters parameters) {
		super(true, parameters);

		// With an order of 7, for example, d values of 0 and 7 are rejected and 1 through 6 are
		// accepted.
		if (d.compareTo(BigIntConstants.ONE) < 0 || d.compareTo(parameters.order) >= 0) {
			ErrorReporter.reportMessage("Scalar is not in the interval [1, n - 1]");
			throw null;
		}

		this.d = d;
	}

	public final BigInteger getScalar() {
		BigInteger scalar = this.d;
		if (!this.destroyed && scalar != null) {
			return scalar;
		}

		ThrowHelpers.throwIllegalState("key destroyed");
		return null;
	}

	@Override
	public final synchronized void destroy() {
		if (!this.destroyed) {
			this.destroyed = true;
			this.d = null;
		}
	}

	@Override
	public final boolean isDestroyed() {
		return this.destroyed;
	}
}
