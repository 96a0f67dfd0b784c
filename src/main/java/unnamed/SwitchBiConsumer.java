package unnamed;

import java.util.function.BiConsumer;

/**
 * Adapts a two-argument callback to BiConsumer, for whenComplete: every kind hands the result and
 * the failure on unchanged to the target's invoke.
 */
public final class SwitchBiConsumer implements BiConsumer {
    public final int kind;
    public final BinaryOperation target;

    public SwitchBiConsumer(BinaryOperation target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object result, Object failure) {
        this.target.invoke(result, failure);
    }
}
