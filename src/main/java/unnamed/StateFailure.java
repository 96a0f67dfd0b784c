/*
 * An IllegalStateException subtype carrying only a message.
 */
package unnamed;

public final class StateFailure extends IllegalStateException {
    public StateFailure(String message) {
        super(message);
    }
}
