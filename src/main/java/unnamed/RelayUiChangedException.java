/*
 * Illegal-state exception whose message is the fixed text RELAY_UI_CHANGED.
 */
package unnamed;

public final class RelayUiChangedException extends IllegalStateException {
    public RelayUiChangedException() {
        super("RELAY_UI_CHANGED");
    }
}
