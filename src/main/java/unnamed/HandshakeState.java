package unnamed;

import org.bouncycastle.tls.SecurityParameters;
import org.bouncycastle.tls.TlsContext;

/** The TLS context of a running handshake: its negotiated parameters and its crypto. */
public final class HandshakeState {
    public final TlsContext context;
    public final CryptoSource crypto;

    public HandshakeState(TlsContext context, CryptoSource crypto) {
        this.context = context;
        this.crypto = crypto;
    }

    /** The parameters of the connection once established, else those of the handshake. */
    public final SessionParameters getParameters() {
        SecurityParameters parameters = this.context.getSecurityParametersConnection();
        if (parameters == null) {
            parameters = this.context.getSecurityParametersHandshake();
        }
        return parameters == null ? null : new SessionParameters(parameters);
    }
}
