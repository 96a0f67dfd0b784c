package unnamed;

/**
 * A shared-note relay's reply on the sharing channel: its kind, the lease of the note it concerns
 * and the lease it issued (the owner's or a recipient's); either lease may be absent.
 */
public final class SharedReply {
    public final int kind;
    public final NoteLease noteLease;
    public final NoteLease lease;

    public SharedReply(int kind, NoteLease noteLease, NoteLease lease) {
        this.kind = kind;
        this.noteLease = noteLease;
        this.lease = lease;
    }
}
