package unnamed;

import org.bouncycastle.asn1.bc.BCObjectIdentifiers;

/** XMSS object identifiers of the post-quantum registry. */
public final class PqcOids {
    public static final ObjectIdentifier kind19Param1 = oid(BCObjectIdentifiers.xmss);
    public static final ObjectIdentifier kind19Param2 = oid(BCObjectIdentifiers.xmss_mt);

    private PqcOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
