package unnamed;

/** The default crypto provider: the platform's random source, and no key of its own. */
public final class CryptoDefaults {
    public static final CryptoProvider PROVIDER = new CryptoProvider(new DigestParent(), null, -1);

    private CryptoDefaults() {
    }
}
