package unnamed;

import java.util.Arrays;

/**
 * The answer the live dispatcher hands back to the transport for one served request: its own
 * copy of the encoded reply (the caller wipes its array right after construction) and the check
 * that must still hold when the reply goes out.
 */
public final class PendingGrant {
    public final Task confirm;
    public final byte[] reply;

    public PendingGrant(Task confirm, byte[] reply) {
        this.confirm = confirm;
        this.reply = Arrays.copyOf(reply, reply.length);
    }

    @Override
    public final String toString() {
        return "PendingGrant(REDACTED)";
    }
}
