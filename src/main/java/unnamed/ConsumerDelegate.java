package unnamed;

import java.util.function.BiConsumer;

/**
 * Adapts a two-argument function to BiConsumer. Every kind forwards both arguments unchanged to
 * invoke.
 */
public final class ConsumerDelegate implements BiConsumer {
    public final int kind;
    public final BinaryOperation consumer;

    public ConsumerDelegate(BinaryOperation callbackDispatcher, int kind) {
        this.kind = kind;
        this.consumer = callbackDispatcher;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                this.consumer.invoke(obj, obj2);
                return;
            default:
                this.consumer.invoke(obj, obj2);
                return;
        }
    }
}
