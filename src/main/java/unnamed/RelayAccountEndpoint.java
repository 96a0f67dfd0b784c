package unnamed;

/**
 * Where a relay account is reached: the relay session its lease opened, the ticket the account's
 * record carries for it, the relay id, and the probe that says whether it may still be used.
 */
public final class RelayAccountEndpoint {
    public final RelaySession2 session;
    public final Object ticket;
    public final String relayId;
    public final Task probe;

    public RelayAccountEndpoint(RelaySession2 session, Object ticket, String relayId, Task probe) {
        this.session = session;
        this.ticket = ticket;
        this.relayId = relayId;
        this.probe = probe;
    }

    @Override
    public final String toString() {
        return "RelayAccountEndpoint(relayId=" + this.relayId + ")";
    }
}
