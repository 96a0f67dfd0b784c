package unnamed;

/**
 * Holds one flag that is fixed at construction.
 */
public abstract class FlagOption implements EngineParameters {
    public final boolean enabled;
    /** The same flag under the name the key users read: whether this is a private key. */
    public final boolean isPrivate;

    public FlagOption(boolean enabled) {
        this.enabled = enabled;
        this.isPrivate = enabled;
    }
}
