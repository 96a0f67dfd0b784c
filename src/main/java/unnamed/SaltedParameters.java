/*
 * Pairs an inner ParameterSet2 with a salt, storing both references as given.
 */
package unnamed;

public final class SaltedParameters implements ParameterSet2 {
    public final ParameterSet2 inner;
    public final byte[] salt;

    public SaltedParameters(ParameterSet2 inner, byte[] salt) {
        this.inner = inner;
        this.salt = salt;
    }
}
