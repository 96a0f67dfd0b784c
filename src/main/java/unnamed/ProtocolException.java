package unnamed;

/** A secure session or identity key failure; the alert code tells which rule was broken. */
public class ProtocolException extends TlsException {
    public final AlertCode code;

    public ProtocolException(AlertCode code) {
        super(code, code.name(), null);
        this.code = code;
    }

    public ProtocolException(String message, Throwable cause) {
        super(AlertCode.TLS, message, cause);
        this.code = AlertCode.TLS;
    }
}
