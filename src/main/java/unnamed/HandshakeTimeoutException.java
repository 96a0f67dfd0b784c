package unnamed;

import javax.net.ssl.SSLHandshakeException;

/** A TLS handshake that did not finish in time. */
public class HandshakeTimeoutException extends SSLHandshakeException {
    public final int kind;

    public HandshakeTimeoutException(int kind, String message) {
        super(message);
        this.kind = kind;
    }
}
