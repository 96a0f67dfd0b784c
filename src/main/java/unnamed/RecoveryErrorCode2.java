/*
 * Recovery failure kinds, each with a fixed numeric code from 1 to 12. LOOKUP is a ChannelRegistry
 * created once with argument 10.
 */
package unnamed;

public enum RecoveryErrorCode2 {
    EXPLICIT_IO_UNCERTAIN(1),
    ARTIFACT_SET_INCONSISTENT(2),
    MAC_KEY_MISSING_WITH_ARTIFACTS(3),
    MAC_KEY_PRESENT_WITHOUT_ARTIFACTS(4),
    IDENTITY_FRAME_INVALID(5),
    IDENTITY_BINDING_MISMATCH(6),
    MARKER_FRAME_INVALID(7),
    SLOT_A_FRAME_INVALID(8),
    SLOT_B_FRAME_INVALID(9),
    PUBLISHED_HEAD_MISMATCH(10),
    RECOVERY_LOCK_FRAME_INVALID(11),
    INTEGRITY_PROVIDER_FAILURE(12);

    /**
     * For each constant, the code equals its position plus one. For example,
     * IDENTITY_FRAME_INVALID is fifth and has code 5.
     */
    public final int code;
    public static final ChannelRegistry LOOKUP;

    RecoveryErrorCode2(int code) {
        this.code = code;
    }

    static {
        LOOKUP = new ChannelRegistry(10);
    }
}
