package unnamed;

/** The decoder of an HTTP/2 connection, as the connection handler holds it (plain or wrapped by a limit). */
public interface FrameSource extends TransportChannel {
}
