package unnamed;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/** ANSI X9 object identifiers used by the public-key table. */
public final class X9Oids {
    public static final ObjectIdentifier dhPublicNumber = oid(X9ObjectIdentifiers.dhpublicnumber);
    public static final ObjectIdentifier dsa = oid(X9ObjectIdentifiers.id_dsa);
    public static final ObjectIdentifier ecPublicKey = oid(X9ObjectIdentifiers.id_ecPublicKey);

    private X9Oids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
