package unnamed;

/**
 * A prepared inbound event of the reliability ledger, waiting for commitPreparation: the ledger
 * that made it (owner), its key and kind, the event, the receipt result and relation state it
 * will commit, and the durable revision it was made against. usable marks an urgent revocation
 * that stays in place until it is committed. The state moves from ACTIVE to COMMITTED or
 * INVALIDATED.
 */
public final class Preparation {
    public final Object owner;
    public final PreparationKey key;
    public final PreparationKind kind;
    public final ReliableEvent event;
    public final ReceiptResult result;
    public final BasisState relationState;
    public final long revision;
    public final boolean usable;
    public HandleState state = HandleState.ACTIVE;

    public Preparation(Object owner, PreparationKey key, PreparationKind kind, ReliableEvent event, ReceiptResult result, BasisState relationState, long revision, boolean usable) {
        this.owner = owner;
        this.key = key;
        this.kind = kind;
        this.event = event;
        this.result = result;
        this.relationState = relationState;
        this.revision = revision;
        this.usable = usable;
    }

    @Override
    public final String toString() {
        return "Preparation(kind=" + this.kind + ", state=" + this.state + ", revision=" + this.revision + ")";
    }
}
