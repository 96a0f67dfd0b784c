/*
 * A plain holder pairing a name with a recovery write-grant entry and a recovery service origin.
 * All are stored as passed, without checks.
 */
package unnamed;

public final class RecoveryEntry {
    public final String name;
    public final RecoveryWriteGrantEntry grant;
    public final RecoveryServiceOrigin key;

    public RecoveryEntry(String string, RecoveryWriteGrantEntry recoveryWriteGrantEntry, RecoveryServiceOrigin recoveryServiceOrigin) {
        this.name = string;
        this.grant = recoveryWriteGrantEntry;
        this.key = recoveryServiceOrigin;
    }
}
