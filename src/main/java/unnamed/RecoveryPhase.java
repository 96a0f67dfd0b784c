/*
 * Declares four recovery phase constants, whose ordinals follow the listed order.
 */
package unnamed;

public enum RecoveryPhase {
    PENDING,
    ORPHANED,
    FINALIZING,
    RECOVERY;

    RecoveryPhase() {
    }
}
