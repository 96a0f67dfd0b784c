package unnamed;

import java.util.concurrent.ThreadLocalRandom;

/** Spreads retry delays so that clients that failed together do not retry together. */
public final class Jitter {
    public static final Jitter INSTANCE = new Jitter();

    private Jitter() {
    }

    /** "Equal jitter": half the delay, plus a random share of the other half. */
    public long equal(long delay) {
        long half = delay / 2;
        return half + (half > 0 ? ThreadLocalRandom.current().nextLong(delay - half + 1) : 0);
    }
}
