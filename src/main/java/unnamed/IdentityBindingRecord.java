package unnamed;

/**
 * The journal's identity frame: the context id it was written for and the identity binding digest
 * it carries.
 */
public final class IdentityBindingRecord {
    public final byte[] contextId;
    public final byte[] digest;

    public IdentityBindingRecord(byte[] contextId, byte[] digest) {
        contextId.getClass();
        digest.getClass();
        this.contextId = contextId;
        this.digest = digest;
    }
}
