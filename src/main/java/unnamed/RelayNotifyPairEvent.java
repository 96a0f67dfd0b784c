/*
 * Turns a NotifyPairMessage into a closeable event holding a phase, counters, expiries and copies
 * of three secrets. toString hides every field, and close zeroes the secret copies.
 */
package unnamed;

import java.util.Arrays;

public final class RelayNotifyPairEvent implements AutoCloseable {
    public boolean closed;

    public final Object owner;
    public final ActionPhase type;
    public final long firstId;
    public final long secondId;
    public final long sequence;
    public final long expiry;
    public final byte[] keyMaterial;
    public final byte[] nonceMaterial;
    public final byte[] tokenMaterial;

    public RelayNotifyPairEvent(NotifyPairMessage message, Object owner) {
        ActionPhase phase;
        this.owner = owner;
        // Versions 1 to 4 map to the OFFER, GRANT, CANCEL and PREPARE phases; any other version
        // fails with a PROTOCOL error.
        int i = message.version;
        if (i == 1) {
            phase = ActionPhase.OFFER;
        } else if (i == 2) {
            phase = ActionPhase.GRANT;
        } else if (i == 3) {
            phase = ActionPhase.CANCEL;
        } else if (i == 4) {
            phase = ActionPhase.PREPARE;
        } else {
            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
        }
        this.type = phase;
        NotifyPairFlag flag = (NotifyPairFlag) NotifyPairFlag.BY_CODE.get(message.flags);
        this.firstId = message.counterB;
        this.secondId = message.counterA;
        this.sequence = message.expiryB;
        this.expiry = message.expiryA;
        byte[] keyBytes = message.secretA;
        // The event keeps its own copies, so zeroing them in close leaves the message's arrays
        // alone.
        this.keyMaterial = Arrays.copyOf(keyBytes, keyBytes.length);
        byte[] nonceBytes = message.secretC;
        this.nonceMaterial = Arrays.copyOf(nonceBytes, nonceBytes.length);
        byte[] tokenBytes = message.secretB;
        this.tokenMaterial = Arrays.copyOf(tokenBytes, tokenBytes.length);
    }

    @Override
    public final String toString() {
        return "RelayNotifyPairEvent(REDACTED)";
    }

    @Override
    public final synchronized void close() {
        // The flag and the synchronization make close run its wipe only once, even across threads.
        if (!this.closed) {
            this.closed = true;
            Arrays.fill(this.keyMaterial, 0, this.keyMaterial.length, (byte) 0);
            Arrays.fill(this.nonceMaterial, 0, this.nonceMaterial.length, (byte) 0);
            Arrays.fill(this.tokenMaterial, 0, this.tokenMaterial.length, (byte) 0);
        }
    }
}
