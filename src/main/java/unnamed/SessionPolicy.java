package unnamed;

/**
 * How a ratchet key issuer may be used: STANDARD sessions derive once per arming.
 */
public enum SessionPolicy {
    STANDARD
}
