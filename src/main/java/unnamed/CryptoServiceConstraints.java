package unnamed;

/**
 * Crypto-service constraints in force. The default set places no restriction on any service.
 */
public final class CryptoServiceConstraints {
    /** Whether the named service may run under these constraints; the default set allows all. */
    public boolean permits(String service) {
        return true;
    }
}
