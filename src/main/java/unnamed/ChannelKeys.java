package unnamed;

import java.util.Arrays;

/** The keys a channel handshake settled: one to send, one to receive. close wipes both. */
public final class ChannelKeys implements AutoCloseable {
    private final byte[] sendKey;
    private final byte[] recvKey;
    private boolean closed;

    public ChannelKeys(byte[] sendKey, byte[] recvKey) {
        this.sendKey = sendKey.clone();
        this.recvKey = recvKey.clone();
    }

    public final synchronized byte[] sendKey() {
        if (closed) {
            throw new IllegalStateException("Check failed.");
        }
        return sendKey.clone();
    }

    public final synchronized byte[] recvKey() {
        if (closed) {
            throw new IllegalStateException("Check failed.");
        }
        return recvKey.clone();
    }

    @Override
    public final synchronized void close() {
        closed = true;
        Arrays.fill(sendKey, (byte) 0);
        Arrays.fill(recvKey, (byte) 0);
    }

    @Override
    public final String toString() {
        return "ChannelKeys(REDACTED)";
    }
}
