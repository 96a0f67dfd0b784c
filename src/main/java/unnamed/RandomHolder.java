package unnamed;

import java.security.SecureRandom;

/**
 * Holder of the random source of a key generator.
 */
public final class RandomHolder {
    public SecureRandom S;
}
