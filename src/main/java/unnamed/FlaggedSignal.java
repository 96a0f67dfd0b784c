/*
 * Boolean option whose constructor hands the pending flag to BaseBooleanOption.
 */
package unnamed;

public final class FlaggedSignal extends BaseBooleanOption {
    public FlaggedSignal(boolean pending) {
        super(pending);
    }
}
