package unnamed;

/** The configuration of a stream channel, as d2.A() returns it (Http2StreamChannelConfig). */
public interface qs {
}
