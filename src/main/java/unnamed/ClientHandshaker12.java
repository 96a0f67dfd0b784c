package unnamed;

import java.io.IOException;
import org.bouncycastle.tls.TlsServerProtocol;

/**
 * The accepting side of a secure session's TLS handshake (the higher peer). The library's server
 * protocol runs the handshake; the fields hold the messages of the exchange while it runs.
 */
public final class ClientHandshaker12 extends Connection {
    public Object keyExchange;
    public Object serverHello;
    public Object certificateState;
    public Object finishedState;
    public Object sessionKeys;

    /** Waits for the peer's ClientHello, which comes in through deliver(). */
    public final void start(Tls12Listener listener) throws IOException {
        TlsServerProtocol protocol = new TlsServerProtocol();
        this.engine = protocol;
        protocol.accept(listener);
        pump();
    }
}
