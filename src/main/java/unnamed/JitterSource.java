package unnamed;

import java.security.SecureRandom;

/** Random jitter for retry timers: next(bound) draws a delay in milliseconds from 0 to bound - 1. */
public class JitterSource {
    public final SecureRandom random = new SecureRandom();

    public JitterSource() {
    }

    public Long next(int bound) {
        return Long.valueOf(this.random.nextInt(bound));
    }

    public Long next(Integer bound) {
        return next(bound.intValue());
    }
}
