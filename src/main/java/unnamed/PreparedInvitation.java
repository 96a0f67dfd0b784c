/*
 * Holds private copies of an invitation key and secret together with the journal they belong to;
 * getKey hands out copies until close, which zeroes both arrays and closes the journal, after
 * which getKey fails.
 */
package unnamed;

import java.util.Arrays;

public final class PreparedInvitation implements AutoCloseable {
    public boolean closed;
    public final InvitationJournal relay;
    public final String label;
    public final byte[] key;
    public final byte[] secret;

    public PreparedInvitation(InvitationJournal relay, byte[] key, byte[] secret, String label) {
        this.relay = relay;
        this.label = label;
        // Copied so later changes to the caller's arrays don't reach this object, and zeroing on
        // close leaves the caller's arrays untouched.
        this.key = Arrays.copyOf(key, key.length);
        this.secret = Arrays.copyOf(secret, secret.length);
    }

    public final synchronized byte[] getKey() {
        if (this.closed) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        } else {
            return Arrays.copyOf(this.key, this.key.length);
        }
    }

    /** The invitation as it is published (the bytes it was prepared with), as a copy. */
    public final byte[] toBytes() {
        return getKey();
    }

    @Override
    public final synchronized void close() {
        // The closed flag makes repeated close calls do nothing, so the journal is closed once.
        if (!this.closed) {
            this.closed = true;
            Arrays.fill(this.key, 0, this.key.length, (byte)0);
            Arrays.fill(this.secret, 0, this.secret.length, (byte)0);
            this.relay.close();
        }

    }

    @Override
    public String toString() {
        return "RelayPreparedShortInvitation(REDACTED)";
    }
}
