/*
 * Holds a private copy of backup bytes that close wipes to zero, and toString keeps the contents
 * out.
 */
package unnamed;

import java.util.Arrays;

public final class RecoveryBackup2 implements AutoCloseable
{
    public boolean closed;
    public final byte[] backupData;

    public RecoveryBackup2(final byte[] backupData) {
        // Copies the input, so the caller's array and this one change independently.
        this.backupData = Arrays.copyOf(backupData, backupData.length);
    }

    @Override
    public final synchronized void close() {
        final byte[] backupData = this.backupData;
        Arrays.fill(backupData, 0, backupData.length, (byte)0);
        this.closed = true;
    }

    @Override
    public final String toString() {
        return "DormantRecoveryBackup(REDACTED)";
    }
}
