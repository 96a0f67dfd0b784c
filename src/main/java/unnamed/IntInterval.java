/*
 * Int interval with step 1 by default. Any first greater than last counts as empty, and all empty
 * intervals are equal to each other and hash to -1.
 */
package unnamed;

public class IntInterval extends IntRange {
    /**
     * first 1 and last 0 make this empty under isEmpty.
     */
    public static final IntInterval EMPTY = new IntInterval(1, 0, 1);

    public IntInterval(int first, int last) {
        super(first, last, 1);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntInterval) {
            if (isEmpty() && ((IntInterval)other).isEmpty()) {
                return true;
            } else {
                // Step is not compared, so 1..9 with step 1 equals 1..9 with step 2.
                return first == ((IntInterval) other).first && last == ((IntInterval)other).last;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // For example, 2..5 hashes to 2*31+5 = 67.
        return isEmpty() ? -1 : first * 31 + last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }

    public IntInterval(int first, int last, int step) {
        super(first, last, step);
    }
}
