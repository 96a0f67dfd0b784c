package unnamed;

/**
 * A note relay's answer as NoteClient.parseResponse reads it: the reply kind, the lease it names
 * (null when there is none), the server's timestamp, and the reply secret, which the caller must
 * wipe once used.
 */
public final class ParsedResponse {
    public final int kind;
    public final NoteLease lease;
    public final long timestamp;
    public final byte[] secret;

    public ParsedResponse(int kind, NoteLease lease, long timestamp, byte[] secret) {
        this.kind = kind;
        this.lease = lease;
        this.timestamp = timestamp;
        this.secret = secret;
    }

    @Override
    public final String toString() {
        return "ParsedResponse(kind=" + this.kind + ", timestamp=" + this.timestamp + ", secret=(REDACTED))";
    }
}
