package unnamed;

/** An HTTP/2 protocol error that closes one stream and leaves the connection open. */
public class StreamHeaderException extends HeaderException {
    public final int streamId;

    public StreamHeaderException(int streamId, ErrorCode3 error, String message) {
        super(error, message);
        this.streamId = streamId;
    }
}
