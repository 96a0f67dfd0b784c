package unnamed;

/** The transport-side operations of a stream channel, as d2.z() returns them (a2). */
public interface StreamChannelTransport {
}
