/*
 * Base for key parameter options that pass the external-encoding flag to FlagOption and keep one
 * parameters object.
 */
package unnamed;

public abstract class KeyParametersBase extends FlagOption {
    public final Object parameters;

    public KeyParametersBase(boolean useExternalKeyEncoding, DomainParameters parameters) {
        super(useExternalKeyEncoding);
        if (parameters == null) {
            Checks.fail("'parameters' cannot be null");
            // Throwing null makes the constructor stop here even if Checks.fail returns.
            throw null;
        }
        this.parameters = parameters;
    }

    /**
     * This overload skips the null check, so parameters may be null.
     */
    public KeyParametersBase(boolean useExternalKeyEncoding, Object parameters) {
        super(useExternalKeyEncoding);
        this.parameters = parameters;
    }
}
