package unnamed;

/** The result of registering or connecting a channel. */
public interface ChannelOperation extends ChannelResult {
}
