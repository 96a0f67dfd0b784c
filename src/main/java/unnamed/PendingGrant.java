package unnamed;

import java.util.Arrays;

/**
 * The answer the live dispatcher hands back to the transport for one served request: its own
 * copy of the encoded reply and the check that must still hold when the reply goes out. close
 * wipes the copy.
 */
public final class PendingGrant implements AutoCloseable {
    public final Task confirm;
    private final byte[] reply;

    public PendingGrant(Task confirm, byte[] reply) {
        this.confirm = confirm;
        this.reply = Arrays.copyOf(reply, reply.length);
    }

    /** A copy of the reply, or null once the peer is no longer live. */
    public final synchronized byte[] replyIfLive() {
        if (!((Boolean) this.confirm.invoke()).booleanValue()) {
            return null;
        }
        return Arrays.copyOf(this.reply, this.reply.length);
    }

    @Override
    public final synchronized void close() {
        Arrays.fill(this.reply, (byte) 0);
    }

    @Override
    public final String toString() {
        return "PendingGrant(REDACTED)";
    }
}
