/*
 * Adapts a BiFunction2 to java.util.function.BiFunction, using kind to choose the interface the
 * delegate is cast to and the type the result is cast to.
 */
package unnamed;

import java.util.function.BiFunction;

public final class DualBiFunction implements BiFunction {
    public final int kind;
    public final BiFunction2 delegate;

    public DualBiFunction(BiFunction2 delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object apply(Object obj1, Object obj2) {
        switch (this.kind) {
            case 0: {
                return (AsyncProvider) ((ErrorReporter) this.delegate).accept(obj1, obj2);
            }
        }
        // Every kind other than 0 lands here, and a delegate that is not a ResultHandler makes the
        // cast throw ClassCastException.
        return (AttemptRevision) ((ResultHandler) this.delegate).accept(obj1, obj2);
    }
}
