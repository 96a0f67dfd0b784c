package unnamed;

import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;

/**
 * The default TLS context, created on first use and then shared. A relay endpoint that pins no
 * CA of its own falls back on it (RelayEndpoint.createSslContext); relay clients hand it on to
 * their connections.
 */
public final class Clock implements Task {
    private volatile SSLContext context;

    @Override
    public final Object invoke() {
        SSLContext current = this.context;
        if (current == null) {
            synchronized (this) {
                current = this.context;
                if (current == null) {
                    try {
                        current = SSLContext.getInstance("TLS");
                        current.init(null, null, null);
                    } catch (GeneralSecurityException e) {
                        RelayProtocol2.failWith(ConnectionErrorCode.TLS);
                        throw null;
                    }
                    this.context = current;
                }
            }
        }
        return current;
    }
}
