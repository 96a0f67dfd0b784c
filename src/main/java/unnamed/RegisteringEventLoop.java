package unnamed;

/** An event loop that channels register with: O registers one and gives the registration's future. */
public interface RegisteringEventLoop extends ChannelRegistrar {
}
