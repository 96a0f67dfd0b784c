/*
 * Captures an account state and an optional payload wrapped in ImmutableBytes; toString prints
 * only the status.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryContactSnapshot {
    public final AccountState status;
    public final ImmutableBytes payload;

    public RecoveryContactSnapshot(final byte[] aid, final AccountState status, final byte[] payload) {
        this.status = status;
        // the copy is not kept; a null id still fails here
        Arrays.copyOf(aid, aid.length);
        // A null payload stays null rather than being wrapped.
        this.payload = payload != null ? new ImmutableBytes(payload) : null;
    }

    @Override
    public final String toString() {
        return "RecoveryContactSnapshot(status=" + this.status + ", REDACTED)";
    }
}
