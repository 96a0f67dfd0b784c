package unnamed;

/**
 * The account or relay setup changed while an operation on it was running; the operation is
 * dropped and the screen reloads.
 */
public final class RelaySetupChangedException extends RuntimeException {
    public RelaySetupChangedException() {
        super("Relay setup changed");
    }
}
