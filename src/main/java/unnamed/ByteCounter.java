package unnamed;

/**
 * The content-length a stream's headers announced, checked against the DATA bytes received on
 * it: more bytes than announced, or fewer by the end of the stream, is a PROTOCOL_ERROR of that
 * stream.
 */
public final class ByteCounter {
    public final long expected;
    public long received;

    public ByteCounter(long expected) {
        this.expected = expected;
    }

    public void onBytes(int streamId, int bytes, boolean server, boolean endOfStream) throws HeaderException {
        this.received += bytes;
        if (this.received > this.expected || (endOfStream && this.received != this.expected)) {
            throw new StreamHeaderException(streamId, ErrorCode3.PROTOCOL_ERROR, String.format(
                    "Received amount of data %d does not match content-length header %d (%s side)",
                    this.received, this.expected, server ? "server" : "client"));
        }
    }
}
