package unnamed;

/**
 * A recovered connection record as the vault parses it: the meeting connection, the remote
 * side's key encoder, and the optional transfer data of the local and remote messages (null for
 * a record without transfer data).
 */
public final class RecoveredConnectionOutcome {
    public final Object connection;
    public final Object remote;
    public final Object localOptional;
    public final Object remoteOptional;
    public final int kind;

    public RecoveredConnectionOutcome(Object connection, Object remote, Object localOptional, Object remoteOptional, int kind) {
        this.connection = connection;
        this.remote = remote;
        this.localOptional = localOptional;
        this.remoteOptional = remoteOptional;
        this.kind = kind;
    }

    @Override
    public String toString() {
        // Key material stays out of logs.
        return "RecoveredConnectionOutcome(REDACTED)";
    }
}
