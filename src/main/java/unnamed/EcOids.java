package unnamed;

import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers;

/** XMSS object identifiers of the PQC registry (the second XMSS arc). */
public final class EcOids {
    public static final ObjectIdentifier ecOidFirst = oid(PQCObjectIdentifiers.xmss);
    public static final ObjectIdentifier ecOidSecond = oid(PQCObjectIdentifiers.xmss_mt);

    private EcOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
