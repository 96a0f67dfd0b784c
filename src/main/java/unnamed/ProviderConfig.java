package unnamed;

/**
 * Defaults of the crypto services: the random source that generators fall back to.
 */
public final class ProviderConfig {
    public java.security.SecureRandom random() {
        return CryptoServicesRegistrar.b();
    }
}
