package unnamed;

/** The transport-side operations of a stream channel, as AbstractHttp2StreamChannel.z() returns them (Http2StreamTransport). */
public interface StreamChannelTransport {
}
