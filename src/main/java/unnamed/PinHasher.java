package unnamed;

/**
 * The padlock a record keeps for the recovery words: the padlock public key the words' secret
 * derives, the key relay roots are sealed to (and the one the words enrollment stores).
 */
public final class PinHasher {
    private PinHasher() {
    }

    public static byte[] hash(byte[] secret) {
        return RecoveryKit.derivePublicKey(secret);
    }
}
