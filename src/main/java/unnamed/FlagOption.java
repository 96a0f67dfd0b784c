package unnamed;

/**
 * Holds one flag that is fixed at construction.
 */
public abstract class FlagOption implements ok {
    public final boolean enabled;

    public FlagOption(boolean enabled) {
        this.enabled = enabled;
    }
}
