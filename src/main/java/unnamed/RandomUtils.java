package unnamed;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtils {
  public static final RandomUtils INSTANCE = new RandomUtils();

  /** Returns a random value between half of [bound] and [bound], both inclusive. */
  public static long nextLongAboveHalf(long bound) {
    if (bound <= 1) return Math.max(0, bound);
    long minimum = bound / 2;
    return ThreadLocalRandom.current().nextLong(bound - minimum + 1) + minimum;
  }
}
