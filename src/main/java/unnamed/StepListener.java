package unnamed;

import java.util.function.BiConsumer;

/**
 * Completion listener for a future: hands the result and the failure (one of them null) to its
 * step once the future completes, normally or not.
 */
public final class StepListener implements BiConsumer<Object, Throwable> {
    public final BinaryOperation step;
    public final int mode;

    public StepListener(BinaryOperation step, int mode) {
        this.step = step;
        this.mode = mode;
    }

    @Override
    public void accept(Object result, Throwable failure) {
        this.step.invoke(result, failure);
    }
}
