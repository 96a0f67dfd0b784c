package unnamed;

import java.security.SecureRandom;

/** Init parameters carrying the source of randomness the engine must use with them. */
public final class ParametersWithRandom implements ParameterSet2 {
    public final ParameterSet2 parameters;
    public final SecureRandom random;

    public ParametersWithRandom(ParameterSet2 parameters, SecureRandom random) {
        this.parameters = parameters;
        this.random = random;
    }
}
