package unnamed;

/** The configuration of a stream channel, as d2.A() returns it (b2). */
public interface Http2ChannelConfig {
}
