package unnamed;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Registrar of the crypto services: the constraint check before each use and the default random
 * source (shared with {@link cq}).
 */
public final class Providers {
    public static final ProviderConfig DEFAULT = new ProviderConfig();
    public static final ParamSet defaultParams = new ParamSet();
    public static final AtomicReference<ServiceConstraints> constraints = new AtomicReference<>(new ServiceConstraints());

    private Providers() {
    }

    public static void check() {
        cq.a();
    }

    public static void verifyConstraints() {
        cq.a();
    }

    public static void ensureRegistered() {
        cq.a();
    }

    public static void ensureReady() {
        cq.a();
    }

    public static void ensureInit() {
        cq.a();
    }

    public static void ensureDefaults() {
        cq.a();
    }

    public static void install() {
        cq.a();
    }

    public static SecureRandom getSecureRandom() {
        return cq.b();
    }

    public static SecureRandom newSecureRandom() {
        return new SecureRandom();
    }

    public static SecureRandom defaultRandom() {
        return cq.b();
    }

    public static SecureRandom newRandom() {
        return new SecureRandom();
    }
}
