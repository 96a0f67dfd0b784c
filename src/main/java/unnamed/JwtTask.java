package unnamed;

import java.security.cert.Certificate;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLEngine;

/**
 * Listens for the end of the inner TLS handshake run over a relay stream. A failed handshake
 * fails the future with its cause. A finished one has its peer certificate checked against the
 * relay endpoint's pins and name before the future completes; a certificate that does not check
 * out fails the future instead.
 */
public final class JwtTask implements CompletionListener {
    public final Disposable transport;
    public final SSLEngine engine;
    public final RelayEndpoint endpoint;
    public final String peerName;
    public final CompletableFuture future;

    public JwtTask(Disposable transport, SSLEngine engine, RelayEndpoint endpoint, String peerName, CompletableFuture future) {
        this.transport = transport;
        this.engine = engine;
        this.endpoint = endpoint;
        this.peerName = peerName;
        this.future = future;
    }

    @Override
    public final void onComplete(ResultFuture event) {
        if (!event.isSuccess()) {
            future.completeExceptionally(event.cause());
            return;
        }
        try {
            Certificate[] chain = engine.getSession().getPeerCertificates();
            endpoint.checkCertificate(chain[0].getEncoded());
            future.complete(Unit.INSTANCE);
        } catch (Throwable failure) {
            future.completeExceptionally(failure);
        }
    }

    @Override
    public final String toString() {
        return "JwtTask(" + peerName + ")";
    }
}
