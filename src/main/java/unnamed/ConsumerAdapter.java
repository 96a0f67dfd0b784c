package unnamed;

import java.util.function.BiConsumer;

/**
 * A decompiled lambda that hands a future's completion (its result and its failure) to a
 * two-argument function; kind tells the call sites apart, and every kind forwards the same way.
 */
public class ConsumerAdapter implements BiConsumer {
    public final Object target;
    public final int kind;

    public ConsumerAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object result, Object failure) {
        ((BinaryOperation) this.target).invoke(result, failure);
    }
}
