package unnamed;

/** A move of a peer's traffic onto a new connection: the connection it leaves. */
public final class Handoff {
    public final ConnectionRef from;

    public Handoff(ConnectionRef from) {
        this.from = from;
    }
}
