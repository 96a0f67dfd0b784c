package unnamed;

import org.bouncycastle.internal.asn1.oiw.OIWObjectIdentifiers;

/** OIW object identifiers used by the public-key table. */
public final class OiwOids {
    public static final ObjectIdentifier dsaWithSha1 = oid(OIWObjectIdentifiers.dsaWithSHA1);
    public static final ObjectIdentifier elGamal = oid(OIWObjectIdentifiers.elGamalAlgorithm);

    private OiwOids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
