/*
 * Relay protocol failure that carries a RelayFailure code along with a native message and cause.
 */
package unnamed;

public final class FailureException extends RelayProtocolException {
    public FailureException(RelayFailure code, String nativeMessage, Throwable nativeCause) {
        super(code, nativeMessage, nativeCause);
    }
}
