package unnamed;

/** Channel metadata: d2 has static final ChannelMetadata m0 = new ChannelMetadata(), returned by f(); its callers use it as a type only. */
public class ChannelMetadata {
}
