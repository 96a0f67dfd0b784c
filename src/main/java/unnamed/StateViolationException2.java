/*
 * Unchecked IllegalStateException subtype that carries only a message.
 */
package unnamed;

public final class StateViolationException2 extends IllegalStateException {
    public StateViolationException2(String message) { super(message); }
}
