package unnamed;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/** The names of the digests that hash-based signatures are built on, by their OIDs. */
public final class DigestNames {
    private DigestNames() {
    }

    public static String nameOf(ObjectIdentifier oid) {
        String id = oid.getId();
        if (id.equals(NISTObjectIdentifiers.id_sha256.getId())) {
            return "SHA-256";
        }
        if (id.equals(NISTObjectIdentifiers.id_sha512.getId())) {
            return "SHA-512";
        }
        if (id.equals(NISTObjectIdentifiers.id_shake128.getId())) {
            return "SHAKE128";
        }
        if (id.equals(NISTObjectIdentifiers.id_shake256.getId())) {
            return "SHAKE256";
        }
        throw new IllegalArgumentException("unrecognized digest OID: " + oid);
    }
}
