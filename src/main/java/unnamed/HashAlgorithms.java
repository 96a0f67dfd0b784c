package unnamed;

/** The default hash of RSASSA-PSS parameters (RFC 8017, A.2.3): SHA-1. */
public final class HashAlgorithms {
    public static final ObjectIdentifier DEFAULT_OID = new ObjectIdentifier("1.3.14.3.2.26");

    private HashAlgorithms() {
    }
}
