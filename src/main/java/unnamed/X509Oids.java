package unnamed;

import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/** X.509 object identifiers used by the public-key table. */
public final class X509Oids {
    public static final ObjectIdentifier rsaAlgorithm = oid(X509ObjectIdentifiers.id_ea_rsa);

    private X509Oids() {
    }

    private static ObjectIdentifier oid(org.bouncycastle.asn1.ASN1ObjectIdentifier id) {
        return new ObjectIdentifier(id.getId());
    }
}
