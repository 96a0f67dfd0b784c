/*
 * Enumerates the nine states that a relation can be in.
 */
package unnamed;

public enum RelationState {
    DORMANT,
    QUEUED,
    OPENING,
    ACTIVE,
    QUIESCING,
    CLOSING,
    RETRY,
    RESERVED,
    FENCING
}
