package unnamed;

/** A secure session or identity key failure; the alert code tells which rule was broken. */
public class ProtocolException extends RuntimeException {
    public final AlertCode code;

    public ProtocolException(AlertCode code) {
        super(code.name());
        this.code = code;
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
        this.code = AlertCode.TLS;
    }
}
