/*
 * Final option type that passes its enabled flag to the base class unchanged.
 */
package unnamed;

public final class BooleanOption extends BaseBooleanOption {
    public BooleanOption(boolean enabled) {
        super(enabled);
    }
}
