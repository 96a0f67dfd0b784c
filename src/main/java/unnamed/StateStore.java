package unnamed;

/**
 * The state of one live recovery exchange with a peer: the peer id, whether this side started
 * it, the exchange certificate, the peer's profile and the live runtime that carries it.
 * Fields are typed Object and cast at each use, like LivePacketHandler's.
 */
public final class StateStore {
    public final Object peerId;
    public final boolean initiator;
    public final Object certificate;
    public final Object profile;
    public final Object runtime;

    public StateStore(String peerId, boolean initiator, CertificateBase certificate, Object profile, LiveRuntime runtime) {
        this.peerId = peerId;
        this.initiator = initiator;
        this.certificate = certificate;
        this.profile = profile;
        this.runtime = runtime;
    }

    @Override
    public String toString() {
        return "StateStore(REDACTED)";
    }
}
