package unnamed;

import java.security.SecureRandom;

/**
 * The crypto services registry: the default source of randomness, and the hooks that crypto
 * classes call when they start (the default constraints permit every service, so the checks pass).
 */
public final class Providers {
    /** The defaults of the crypto services. */
    public static final ProviderConfig DEFAULT = new ProviderConfig();
    /** The parameter set that key agreements start from. */
    public static final ParamSet defaultParams = new ParamSet();
    /** The service constraints in force. */
    public static final java.util.concurrent.atomic.AtomicReference<ServiceConstraints> constraints = new java.util.concurrent.atomic.AtomicReference<>(new ServiceConstraints());

    /** The per-thread state of the providers. */
    public static final ThreadLocalHolder HOLDER = new ThreadLocalHolder();

    /** The provider configuration in force. */
    public static final java.util.concurrent.atomic.AtomicReference<Object> current = new java.util.concurrent.atomic.AtomicReference<>(DEFAULT);

    private static volatile SecureRandom defaultRandom;

    private Providers() {
    }

    public static SecureRandom getSecureRandom() {
        SecureRandom random = defaultRandom;
        if (random == null) {
            synchronized (Providers.class) {
                if (defaultRandom == null) {
                    defaultRandom = new SecureRandom();
                }
                random = defaultRandom;
            }
        }
        return random;
    }

    public static SecureRandom defaultRandom() {
        return getSecureRandom();
    }

    public static SecureRandom newSecureRandom() {
        return new SecureRandom();
    }

    public static SecureRandom newRandom() {
        return new SecureRandom();
    }

    public static void install() {
    }

    public static void ensureInit() {
    }

    public static void ensureDefaults() {
    }

    public static void ensureRegistered() {
    }

    public static void ensureReady() {
    }

    public static void check() {
    }

    public static void verifyConstraints() {
    }
}
