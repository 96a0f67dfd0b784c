package unnamed;

import java.io.IOException;
import org.bouncycastle.tls.TlsClientProtocol;

/**
 * The client side of a secure session's TLS 1.3 handshake (the lower peer). The library's client
 * protocol runs the handshake; the fields hold the messages of the exchange while it runs.
 */
public final class ClientHandshaker13 extends Connection {
    public Object keyShare;
    public Object pskBinder;
    public Object certificateRequest;
    public Object serverCertificate;
    public Object clientCertificate;
    public Object sessionTicket;
    public Object earlyData;
    public Object cookie;

    /** Sends the ClientHello; the reply comes in through deliver(). */
    public final void start(Tls13Listener listener) throws IOException {
        TlsClientProtocol protocol = new TlsClientProtocol();
        this.engine = protocol;
        protocol.connect(listener);
        pump();
    }
}
