package unnamed;

/**
 * The report of one clock probe that recordProbe hands to the probe's report block.
 */
public final class ProbeRecord {
}
