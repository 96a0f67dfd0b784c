package unnamed;

/**
 * Timings of the meeting envelope exchange: the delays in ms between polls for envelopes, indexed
 * by the number of empty polls, the last one repeating.
 */
public final class EnvelopeTimings {
    // The relay lanes' reconnect delays.
    public static final long[] DELAYS = Backoff.DELAYS;

    private EnvelopeTimings() {
    }
}
