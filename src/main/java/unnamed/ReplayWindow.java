package unnamed;

/**
 * The replay window of a peer's request sequence numbers: the highest accepted so far, and a mask
 * whose bit k marks sequence highest - k as seen (the last 64).
 */
public final class ReplayWindow {
    public long highest;
    public long mask;
}
