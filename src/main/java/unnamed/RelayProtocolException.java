package unnamed;

/**
 * A relay protocol error that carries its RelayFailure code with the message and cause.
 */
public class RelayProtocolException extends RuntimeException {
    public final RelayFailure code;

    public RelayProtocolException(RelayFailure code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
