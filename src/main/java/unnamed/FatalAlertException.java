package unnamed;

/** A fatal TLS alert raised while building a handshake message: the alert description, a detail and the cause. */
public class FatalAlertException extends TlsAlertException {
    public FatalAlertException(short alertDescription, String detail, Throwable cause) {
        super(alertDescription, detail, cause);
    }
}
