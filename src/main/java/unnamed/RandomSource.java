package unnamed;

import java.security.SecureRandom;

/**
 * The process-wide secure random source.
 */
public final class RandomSource {
    private static final SecureRandom SHARED = new SecureRandom();

    private RandomSource() {
    }

    public static SecureRandom shared() {
        return SHARED;
    }
}
