package unnamed;

/**
 * Key derivation of the padlock key pair: DHKEM(X25519, HKDF-SHA256) DeriveKeyPair over a seed.
 * d, e and f are the secret, encapsulation and public key sizes; a holds the random source.
 */
public final class X25519KeyPairDeriver {
    public RandomHolder a;
    public PadlockKdfParameter b;
    public PadlockKdfAlgorithm c;
    public int d;
    public int e;
    public int f;

    /** The X25519 key pair derived from the seed. */
    public VariantPair b(byte[] seed) {
        return new HpkeSuite().a(seed);
    }
}
