package unnamed;

import java.security.SecureRandom;

/**
 * Pairs a SecureRandom with the delegate parameter set it wraps.
 */
public final class SecureRandomSource implements ParameterSet2 {
    public final SecureRandom random;
    public final ParameterSet2 delegate;

    public SecureRandomSource(ParameterSet2 delegateRandom, SecureRandom random) {
        ProviderConfig defaults = Providers.DEFAULT;
        this.random = random;
        this.delegate = delegateRandom;
    }
}
