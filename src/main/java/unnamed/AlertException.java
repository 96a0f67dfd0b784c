package unnamed;

/** A fatal TLS alert raised while checking a peer's message: the alert description, a detail and the cause. */
public class AlertException extends TlsAlertException {
    public AlertException(short alertDescription, String detail, Throwable cause) {
        super(alertDescription, detail, cause);
    }
}
