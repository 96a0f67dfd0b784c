package unnamed;

/**
 * Crypto-service constraints in force; the default set allows every service.
 */
public final class ServiceConstraints {
    /** Checks the constraints in force before a crypto step. */
    public static void check() {
        CryptoServicesRegistrar.a();
    }
}
