package unnamed;

/** The transport-side operations of a stream channel, as d2.z() returns them (Http2StreamTransport). */
public interface oi {
}
