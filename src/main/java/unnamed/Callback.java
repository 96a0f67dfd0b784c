package unnamed;

/**
 * Completion hooks of a relay client (mode 10: a request whose step failed closes its
 * connection; mode 11: once close() has released everything, the client's ready future
 * completes).
 */
public class Callback implements BinaryOperation {
	/**
	 * Shared registry, built once when the class is initialized.
	 */
	static final ChannelRegistry DEFAULT = new ChannelRegistry(0x15);

	public final int mode;
	public final Object target;

	public Callback(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	public void accept(Object value) {
		invoke(value, null);
	}

	@Override
	public Object invoke(Object result, Object failure) {
		switch (this.mode) {
			case 10:
				if (failure != null) {
					((RelayConnection) this.target).close();
				}
				return Unit.INSTANCE;
			case 11:
				((DraraNexRelayClient) this.target).ready.complete(Unit.INSTANCE);
				return Unit.INSTANCE;
			default:
				throw new IllegalStateException("Callback mode " + this.mode);
		}
	}
}
