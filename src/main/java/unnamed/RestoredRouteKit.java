package unnamed;

import java.util.Arrays;

/**
 * What an opened route kit restores: the plaintext backup, the encoded write grants that passed
 * the filter, and the encrypted backup file they came in. Each array is this object's own copy.
 */
public final class RestoredRouteKit {
    public final byte[] backup;
    public final byte[] grants;
    public final byte[] backupFile;

    public RestoredRouteKit(byte[] backup, byte[] grants, byte[] backupFile) {
        this.backup = Arrays.copyOf(backup, backup.length);
        this.grants = Arrays.copyOf(grants, grants.length);
        this.backupFile = Arrays.copyOf(backupFile, backupFile.length);
    }

    @Override
    public String toString() {
        return "RestoredRouteKit(REDACTED)";
    }
}
