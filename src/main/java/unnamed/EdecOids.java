package unnamed;

/** Edwards and Montgomery curve key object identifiers (RFC 8410). */
public final class EdecOids {
    public static final ObjectIdentifier x25519 = new ObjectIdentifier("1.3.101.110");
    public static final ObjectIdentifier x448 = new ObjectIdentifier("1.3.101.111");
    public static final ObjectIdentifier ed25519 = new ObjectIdentifier("1.3.101.112");
    public static final ObjectIdentifier ed448 = new ObjectIdentifier("1.3.101.113");

    private EdecOids() {
    }
}
