package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SHAKEDigest;

/**
 * The digest that a hash-based signature's parameters name by OID, and the size of the values
 * it makes there: the digest's output, 32 bytes for SHAKE128 and 64 for SHAKE256.
 */
public final class ParamDefaults {
    public final Digest digest;

    private ParamDefaults(Digest digest) {
        this.digest = digest;
    }

    public static ParamDefaults of(ObjectIdentifier oid) {
        ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid.getId());
        if (id.equals(NISTObjectIdentifiers.id_sha256)) {
            return new ParamDefaults(new SHA256Digest());
        }
        if (id.equals(NISTObjectIdentifiers.id_sha512)) {
            return new ParamDefaults(new SHA512Digest());
        }
        if (id.equals(NISTObjectIdentifiers.id_shake128)) {
            return new ParamDefaults(new SHAKEDigest(128));
        }
        if (id.equals(NISTObjectIdentifiers.id_shake256)) {
            return new ParamDefaults(new SHAKEDigest(256));
        }
        throw new IllegalArgumentException("unrecognized digest OID: " + oid);
    }

    public final int blockSize() {
        String name = this.digest.getAlgorithmName();
        if (name.equals("SHAKE128")) {
            return 32;
        }
        if (name.equals("SHAKE256")) {
            return 64;
        }
        return this.digest.getDigestSize();
    }
}
