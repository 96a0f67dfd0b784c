package unnamed;

/**
 * Builds key parameters from a SubjectPublicKeyInfo, one kind per algorithm family of the
 * public-key table. The raw key is the BIT STRING of the key info.
 */
public final class KeyInfoConverter {
    public final int kind;

    public KeyInfoConverter(int kind) {
        this.kind = kind;
    }

    public final FlagOption convert(PublicKeyInfo keyInfo) {
        byte[] key = keyInfo.keyData.getBytes();
        switch (this.kind) {
            case 6:
                // Ed25519: the 32-byte public key.
                return new PublicKeyParams(key);
            case 7:
                // Ed448: the 57-byte public key.
                return new PublicKeyHolder(key);
            case 17:
                // X25519: the 32-byte public value.
                return new HpkeKey(key);
            default:
                throw new IllegalArgumentException("algorithm identifier in public key not supported: " + keyInfo.algorithm.algorithm.getId());
        }
    }
}
