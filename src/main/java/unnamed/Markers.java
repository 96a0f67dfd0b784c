package unnamed;

/**
 * Marker outcomes of background work. PENDING: the work did not finish because the relay setup
 * changed while it ran.
 */
public enum Markers {
    PENDING
}
