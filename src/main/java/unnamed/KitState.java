/*
 * Four states: absent, pending a kit, ready and dormant.
 */
package unnamed;

public enum KitState {
    ABSENT,
    PENDING_KIT,
    READY,
    DORMANT
}
