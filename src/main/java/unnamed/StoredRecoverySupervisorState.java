/*
 * Holds a revision and a byte array whose handling depends on kind: kind 1 keeps the caller's
 * array, while every other kind stores its own copy. For kind 0, toString hides the data and
 * prints only the revision; other kinds fall back to Object.toString.
 */
package unnamed;

import java.util.Arrays;

public final class StoredRecoverySupervisorState {
    public final long revision;
    public final byte[] data;
    public final int kind;

    public StoredRecoverySupervisorState(long revision, int record, byte[] value) {
        this.kind = record;
        switch (kind){
            case 1:
                this.revision = revision;
                this.data = value;
                break;
            default:
                this.revision = revision;
                this.data = Arrays.copyOf(value, value.length);
                break;
        }
    }

    @Override
    public String toString() {
        switch (this.kind){
            case 0: return "RecoverySupervisorStored(revision=" + this.revision + ", REDACTED)";
        }
         return super.toString();
    }
}
