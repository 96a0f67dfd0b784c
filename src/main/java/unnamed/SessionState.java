package unnamed;

public final class SessionState {
	public long position = 0L;
	public long expiry = -1L;
	public byte[] pending = null;
	public byte[] pending2 = null;
	public byte[] pending3 = null;
	public byte[] pending4 = null;
	public BoundRequest bound = null;
	public byte[] buffer = null;
	public final Config config;

	public SessionState(final Config config) {
		this.config = config;
	}

	/**
	 * Replaces a negative limit with the configured maximum, e.g. limitBits 16 gives 65535; zero
	 * and positive limits are kept.
	 */
	public final void bindLimit(final BoundRequest request) {
		long limit = request.limit;
		if (limit < 0L) {
			// a negative limit means the largest value the configured bit width allows
			limit = (1L << this.config.limitBits) - 1L;
		}
		final DerivationConfig clientConfig = this.config.clientConfig;
		this.bound = request.withLimit(limit, clientConfig.derivationKey, clientConfig.derivationContext);
	}

	/** Starts a session at position 0, bound to the configured maximum limit when no request is bound yet. */
	public final void prepare() {
		this.position = 0L;
		if (this.bound == null) {
			bindLimit(new BoundRequest(-1L, null, null));
		}
	}

	/** Ends a session: wipes and drops the pending buffers and the working buffer. */
	public final void complete() {
		for (final byte[] bytes : new byte[][] { this.pending, this.pending2, this.pending3, this.pending4, this.buffer }) {
			if (bytes != null) {
				java.util.Arrays.fill(bytes, (byte) 0);
			}
		}
		this.pending = this.pending2 = this.pending3 = this.pending4 = this.buffer = null;
	}
}
