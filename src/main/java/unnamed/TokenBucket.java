/*
 * Limits how often an action may run, with at most 16 tokens, all present at start. refill adds 8
 * tokens per 1000 clock units, but only while acquiredCount is zero. tryAcquire takes a token and
 * raises acquiredCount. release lowers the count and restarts the timer, so time spent with tokens
 * held earns nothing.
 */
package unnamed;

public final class TokenBucket {
    public final Task clock;
    public int acquiredCount;
    public long lastNanos;
    public double tokens;

    public TokenBucket(Task clock) {
        this.clock = clock;
        tokens = INITIAL;
        lastNanos = ((Number) clock.invoke()).longValue();
    }

    /**
     * Consuma un gettone se ce n'è almeno uno disponibile.
     */
    public final boolean tryAcquire() {
        synchronized (this) {
            // refill returns the whole number of tokens, so 0.9 tokens counts as 0 and the acquire
            // fails.
            if (refill() != 0) {
                tokens -= 1.0;
                acquiredCount++;
                return true;
            }
            return false;
        }
    }

    /**
     * Ricarica i gettoni in base al tempo trascorso, solo quando nessuno è in uso.
     */
    public final synchronized int refill() {
        long nano;
        nano = ((Number) clock.invoke()).longValue();
          if (acquiredCount == 0) {
              double dTokens = this.tokens;
              long j = nano - lastNanos;
              long j2 = j < 0 ? 0L : j;
              // Example: with 10 tokens, 250 units add 2000 / 1000 = 2 for 12, and 2000 units
              // would give 26, capped at 16. A negative elapsed time counts as 0.
              this.tokens = Math.min(16.0, (dTokens + (((double) j2) * 8.0) / ((double) 1000)));
          }
        // The timestamp moves forward even when no refill happened, so held periods are never
        // credited later.
        this.lastNanos = nano;
        return (int) tokens;
    }

    public final synchronized void release() {
        // Calling release more times than tokens were acquired throws IllegalStateException.
        if (acquiredCount <= 0) throw new IllegalStateException("Check failed.");

        acquiredCount--;
        lastNanos = ((Number) clock.invoke()).longValue();
    }

    private static final double CAPACITY = 16.0;
    private static final double INITIAL = CAPACITY;
}
