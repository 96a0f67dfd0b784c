package unnamed;

/** The default mask generation function of RSASSA-PSS parameters (RFC 8017, A.2.3): MGF1. */
public final class MaskGenAlgorithms {
    public static final ObjectIdentifier DEFAULT_OID = new ObjectIdentifier("1.2.840.113549.1.1.8");

    private MaskGenAlgorithms() {
    }
}
