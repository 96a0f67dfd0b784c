package unnamed;

/** The encoding side of an HTTP/2 connection, as its decoder sees it: the writer of its frames. */
public interface SocketTransport {
    OutboundFrameWriter frameWriter();
}
