package unnamed;

public interface Callback {
	/**
	 * Shared registry, built once when the interface is initialized.
	 */
	static final ChannelRegistry DEFAULT = new ChannelRegistry(0x15);

	void accept(Object value);
}
