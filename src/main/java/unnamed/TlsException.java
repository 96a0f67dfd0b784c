package unnamed;

/** A failure of a secure session's TLS layer; reason tells which rule was broken. */
public class TlsException extends RuntimeException {
    public final AlertCode reason;

    public TlsException(AlertCode reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }
}
