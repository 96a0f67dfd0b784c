/*
 * Holds a session bundle with two optional secret byte arrays and receipt-tracking state; closing
 * wipes both arrays and then closes the bundle.
 */
package unnamed;

import java.util.Arrays;

public final class SecretBuffer implements AutoCloseable {
    public final SecureSessionBundle resource;
    public ReceiptPhase status;
    public long timestampA;
    public long timestampB;
    public byte[] secretBytesAlt;
    public long counter;
    public byte[] secretBytes;
    public final RelayNotifySignal config;
    public int state;

    public SecretBuffer(RelayNotifySignal notify, SecureSessionBundle peerId) {
        this.config = notify;
        this.resource = peerId;
        this.status = ReceiptPhase.IDLE;
    }

    @Override
    public final void close() {
        this.wipe();
        this.resource.close();
    }

    /**
     * Zero-fills each present array and then drops it, so calling wipe twice or with no secrets
     * set does nothing more.
     */
    public final void wipe() {
        byte[] byArray = this.secretBytes;
        if (byArray != null) {
            Arrays.fill(byArray, 0, byArray.length, (byte)0);
        }
        this.secretBytes = null;
        byArray = this.secretBytesAlt;
        if (byArray != null) {
            Arrays.fill(byArray, 0, byArray.length, (byte)0);
        }
        this.secretBytesAlt = null;
    }
}
