package unnamed;

import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A peer's session on the live table, over one conversation: whether its hello has been seen,
 * the nonce it last said hello with, when we last said hello, and the frames delivered to it.
 */
public final class TablePeerSession {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final ConnectionLossReason conversation;
    public final String localNonce;
    public final LinkedBlockingQueue<byte[]> inbox = new LinkedBlockingQueue<byte[]>();
    public boolean helloSeen;
    public String remoteNonce;
    public volatile long lastHelloAt;

    public TablePeerSession(ConnectionLossReason conversation) {
        this.conversation = conversation;
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        this.localNonce = Utils.encodeBytes(nonce);
    }
}
