package unnamed;

/**
 * How a trusted read is checked: the directory and its entry must be usable (open, active and
 * fresh) before the trust record is looked at.
 */
public enum TrustPolicy {
    USABLE_THEN_TRUSTED
}
