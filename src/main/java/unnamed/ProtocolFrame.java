package unnamed;

/** The context of a handler in an HTTP/2 pipeline, as the frame writers see it. */
public interface ProtocolFrame {
}
