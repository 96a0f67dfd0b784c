/*
 * Names three slot states; no behavior is attached to them here.
 */
package unnamed;

public enum SlotState3 {

    EMPTY,
    ACTIVE,
    RECOVERY_LOCKED,
}
