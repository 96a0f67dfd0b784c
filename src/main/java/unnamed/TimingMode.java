package unnamed;

/**
 * Timing layout of a call: the first version, or the current one with separate phases.
 */
public enum TimingMode {
    LEGACY_V1,
    V2
}
