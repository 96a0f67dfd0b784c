package unnamed;

/**
 * Base of the key and option parameters that carry one flag (for keys: whether it is private).
 */
public abstract class BaseBooleanOption implements EngineParameters {
    public final boolean enabled;

    protected BaseBooleanOption(boolean enabled) {
        this.enabled = enabled;
    }
}
