package unnamed;

/** Private key parameters from their PKCS#8 encoding, for signing. */
public final class KeyAlgorithms {
    private KeyAlgorithms() {
    }

    /**
     * An Ed25519 PKCS#8 key gives its signing seed; any other key type gives null, which the
     * caller rejects. The parse itself fails on a malformed encoding.
     */
    public static FlagOption decodeSignature(byte[] encoded) {
        KeyParam key = FieldElement.parsePrivateKey(encoded);
        if (key instanceof CipherParams) {
            return new SeedHolder(((CipherParams) key).key);
        }
        return null;
    }
}
