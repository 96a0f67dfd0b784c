/*
 * Names the seven states an account can be in.
 */
package unnamed;

public enum AccountState {
    DORMANT,
    PENDING_ACCEPTANCE,
    ACTIVE,
    BLOCKED,
    RECOVERY_CONFLICT,
    REUSED_IDENTITY,
    CAPACITY_LOCKED
}
