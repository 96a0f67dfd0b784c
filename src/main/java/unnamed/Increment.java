package unnamed;

import java.util.function.LongUnaryOperator;

/**
 * The next call sequence: one more than the last, failing instead of wrapping past Long.MAX_VALUE.
 */
public final class Increment implements LongUnaryOperator {
    @Override
    public long applyAsLong(long operand) {
        return Math.addExact(operand, 1L);
    }
}
