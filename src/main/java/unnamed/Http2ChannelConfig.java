package unnamed;

/** The configuration of a stream channel, as AbstractHttp2StreamChannel.A() returns it (Http2StreamChannelConfig). */
public interface Http2ChannelConfig {
}
