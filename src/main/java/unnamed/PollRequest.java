package unnamed;

/**
 * A relay POLL: the reading side, the sequence number the entries must rise above, and the
 * session's local and remote tags. The local tag is the epoch the response must echo.
 */
public final class PollRequest {
    public final int side;
    public final long sinceSeq;
    public final byte[] epoch;
    public final byte[] remoteTag;

    public PollRequest(int side, long sinceSeq, byte[] localTag, byte[] remoteTag) {
        this.side = side;
        this.sinceSeq = sinceSeq;
        this.epoch = localTag;
        this.remoteTag = remoteTag;
    }
}
