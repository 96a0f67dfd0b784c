package unnamed;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/** The digests of the hash-based signature parameter sets: SHA-256 first, SHAKE256 second. */
public final class AlgorithmIds {
    public static final ObjectIdentifier primary = new ObjectIdentifier(NISTObjectIdentifiers.id_sha256.getId());
    public static final ObjectIdentifier secondary = new ObjectIdentifier(NISTObjectIdentifiers.id_shake256.getId());

    /** The TLS signature scheme code of an algorithm pair. */
    public static int schemeOf(SignatureAndHashAlgorithm algorithm) {
        return Decoder.idOf(algorithm);
    }

    private AlgorithmIds() {
    }
}
