/*
 * Pairs a SecureRandom with the ParameterSet2 it wraps. Both are exposed as final fields that the
 * constructor sets once, and it places the same wrapped object in delegate and parameters.
 */
package unnamed;

import java.security.SecureRandom;

public final class SecureRandomSource implements ParameterSet2 {
    public final SecureRandom random;
    public final ParameterSet2 delegate;
    /** The same wrapped parameters, under the name the signers read. */
    public final ParameterSet2 parameters;

    public SecureRandomSource(ParameterSet2 delegateRandom, SecureRandom random) {
        ProviderConfig defaults = Providers.DEFAULT;
        this.random = random;
        this.delegate = delegateRandom;
        this.parameters = delegateRandom;
    }
}
