package unnamed;

/** A session's transport and the gate its connection changes go through. */
public final class TransportLink {
    public volatile TransportGate gate = new TransportGate();
}
