/*
 * Holds a send key, a receive key and an extra key for a NotificationType. Each is copied at
 * construction, so the caller may wipe its own arrays independently. The getters return fresh
 * copies while the object is open. close zeroes all three keys and sets closed, after which the
 * getters throw IllegalStateException. All three methods are synchronized, so a copy is never
 * taken mid-wipe.
 */
package unnamed;

import java.util.Arrays;

public final class SessionKeys implements AutoCloseable {
    public boolean closed;
    public final NotificationType type;
    private final byte[] sendKey;
    private final byte[] recvKey;
    public final byte[] extraKey;

    public SessionKeys(NotificationType notificationType, byte[] byArray, byte[] byArray2, byte[] byArray3) {
        this.type = notificationType;
        // A null key array throws NullPointerException from .length.
        this.sendKey = Arrays.copyOf(byArray, byArray.length);
        this.recvKey = Arrays.copyOf(byArray2, byArray2.length);
        this.extraKey = Arrays.copyOf(byArray3, byArray3.length);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
        Arrays.fill(this.sendKey, (byte) 0);
        Arrays.fill(this.recvKey, (byte) 0);
        Arrays.fill(this.extraKey, (byte) 0);
    }

    public final synchronized byte[] getRecvKey() {
        if (!this.closed) {
            return Arrays.copyOf(this.recvKey, this.recvKey.length);
        }
        throw new IllegalStateException("Check failed.");
    }

    public final synchronized byte[] getSendKey() {
        if (!this.closed) {
            return Arrays.copyOf(this.sendKey, this.sendKey.length);
        }
        throw new IllegalStateException("Check failed.");
    }

    @Override
    public final String toString() {
        // The fixed string keeps key bytes out of logs.
        return "RelayOpaqueNotifyEvent(REDACTED)";
    }
}
