package unnamed;

import org.bouncycastle.asn1.ua.UAObjectIdentifiers;

/** Ukrainian DSTU 4145 object identifiers used by the public-key table. */
public final class UaOids {
    public static final ObjectIdentifier dstu4145BigEndian = oid(UAObjectIdentifiers.dstu4145be);
    public static final ObjectIdentifier dstu4145LittleEndian = oid(UAObjectIdentifiers.dstu4145le);

    private UaOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
