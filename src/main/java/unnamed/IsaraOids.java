package unnamed;

import org.bouncycastle.internal.asn1.isara.IsaraObjectIdentifiers;

/** XMSS object identifiers of the ISARA registry. */
public final class IsaraOids {
    public static final ObjectIdentifier kind19Param1 = oid(IsaraObjectIdentifiers.id_alg_xmss);
    public static final ObjectIdentifier kind19Param2 = oid(IsaraObjectIdentifiers.id_alg_xmssmt);

    private IsaraOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
