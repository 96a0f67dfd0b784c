package unnamed;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registrar of the crypto services: the constraints in force and the default random source.
 */
public final class CryptoServicesRegistrar {
    public static final AtomicReference<CryptoServiceConstraints> c = new AtomicReference<>(new CryptoServiceConstraints());
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoServicesRegistrar() {
    }

    /** Checks the constraints before a sign or verify step. */
    public static void a() {
        if (!c.get().permits("Ed25519")) {
            throw new IllegalStateException("service Ed25519 is not permitted by the constraints");
        }
    }

    /** The default SecureRandom. */
    public static SecureRandom b() {
        return RANDOM;
    }
}
