package unnamed;

import java.util.concurrent.ThreadLocalRandom;

/** The calling thread's random number generator. */
public final class RandomProvider {
    private RandomProvider() {
    }

    public static ThreadLocalRandom current() {
        return ThreadLocalRandom.current();
    }
}
