/*
 * Lists four frame kinds, each pairing a numeric code from 1 to 4 with a versioned schema
 * identifier string.
 */
package unnamed;

public enum FrameKind {
    SLOT(1, "org.lssp.exp6c/c0/slot-frame/v1"),
    MARKER(2, "org.lssp.exp6c/c0/marker-frame/v1"),
    IDENTITY(3, "org.lssp.exp6c/c0/identity-frame/v1"),
    RECOVERY_LOCK(4, "org.lssp.exp6c/c0/recovery-lock-frame/v1");

    public final int code;
    public final String schema;

    private FrameKind(int code, String str) {
        this.code = code;
        this.schema = str;
    }
}
