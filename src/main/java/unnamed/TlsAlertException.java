package unnamed;

import org.bouncycastle.tls.TlsFatalAlert;

/** A fatal TLS alert raised by the handshake: the alert description, a detail and the cause. */
public class TlsAlertException extends TlsFatalAlert {
    public TlsAlertException(short alertDescription, String detail, Throwable cause) {
        super(alertDescription, detail, cause);
    }
}
