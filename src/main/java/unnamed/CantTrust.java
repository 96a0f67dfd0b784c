package unnamed;

/** A guardian request that cannot be trusted: the directory is closed (CLOSED) or has no trust record (TRUST). */
public final class CantTrust extends RuntimeException {
    public final ProtocolError error;

    public CantTrust(ProtocolError error) {
        super("Guardian request not trusted: " + error.name());
        this.error = error;
    }
}
