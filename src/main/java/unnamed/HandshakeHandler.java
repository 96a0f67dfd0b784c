/*
 * Listener that runs when a TLS handshake future finishes on an HTTP/2 relay channel. If the
 * handshake succeeded, the client is still running and the deadline has not passed, it checks that
 * h2 was negotiated. It then stores the encoded public key of a peer certificate in the slot and
 * installs the http2, carrier and multiplex handlers. Finally it passes a WindowUpdateFrame to the
 * pipeline context and attaches a CallbackTask to that frame's promise. Any failure completes the
 * slot's future exceptionally and closes the channel.
 */
package unnamed;

import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLEngine;

public final class HandshakeHandler implements EventLoopFutureListener {
    public final RelayClient relayClient;
    public final long deadline;
    public final SSLEngine engine;
    public final FutureSlot slot;
    public final Http2SocketChannel channel;

    public HandshakeHandler(RelayClient relayClient, long j, SSLEngine sSLEngine, FutureSlot futureSlot, Http2SocketChannel channel) {
        this.relayClient = relayClient;
        this.deadline = j;
        this.engine = sSLEngine;
        this.slot = futureSlot;
        this.channel = channel;
    }

    @Override
    public final void d(EventLoopFuture resultFuture) {
        RelayClient relayClient = this.relayClient;
        long j = this.deadline;
        SSLEngine sSLEngine = this.engine;
        FutureSlot futureSlot = this.slot;
        Http2SocketChannel channel = this.channel;
        StreamChannelPipeline handlers = channel.V;
        try {
            // Proceeds only if the handshake succeeded before the deadline.
            if (resultFuture.v() && relayClient.running.get() && System.nanoTime() - j < 0) {
                Decoder.verifyProtocol(sSLEngine, relayClient.config, "h2");
                Certificate[] peerCertificates = sSLEngine.getSession().getPeerCertificates();
                peerCertificates.getClass();
                byte[] encoded = ((Certificate) ArrayOps.g1(peerCertificates)).getPublicKey().getEncoded();
                encoded.getClass();
                // The copy gives the slot its own bytes, separate from the array returned by
                // getEncoded.
                futureSlot.payload = Arrays.copyOf(encoded, encoded.length);
                handlers.l("http2", RelayProtocol2.buildServerHandler());
                handlers.l("carrier", new RelayHandler(relayClient, j, futureSlot, channel));
                handlers.l("multiplex", new Http2Multiplexer(new SessionCloser2()));
                WindowUpdateFrame frame = new WindowUpdateFrame(196609);
                StreamHandlerContext context = handlers.T;
                DefaultStreamPromise promise = context.c();
                context.o0(frame, true, promise);
                ((StreamFuture) promise).a(new CallbackTask(futureSlot, channel, 3));
            } else {
                // An exception reaches the catch below whether failWith throws or returns, since a
                // return leads to throw null and its NullPointerException. So a failed or late
                // handshake always fails the slot and closes the channel.
                RelayProtocol2.failWith(ConnectionErrorCode.TLS);
                throw null;
            }
        } catch (Exception e) {
            futureSlot.future.completeExceptionally(ProtocolUtil.toProtocolError(e));
            channel.close();
        }
    }
}
