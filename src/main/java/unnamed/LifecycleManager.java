package unnamed;

/**
 * What an HTTP/2 connection's encoder and decoder report back to the connection handler: a stream
 * whose local side has finished sending, and errors, inbound or outbound.
 */
public interface LifecycleManager {
    /** The local side of the stream has sent its last frame; the stream half-closes once the write is done. */
    void closeLocalSide(StreamHandle stream, WritePromise promise);

    /** A connection or stream error, raised while writing (outbound) or reading. */
    void onError(Channel4 ctx, boolean outbound, Throwable cause);
}
