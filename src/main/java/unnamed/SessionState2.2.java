package unnamed;

/**
 * Constant order fixes the ordinals, ABSENT 0 through DORMANT 3.
 */
public enum SessionState2 {
    ABSENT,
    PENDING_KIT,
    READY,
    DORMANT
}
