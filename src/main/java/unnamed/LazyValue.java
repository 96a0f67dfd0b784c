package unnamed;

/**
 * A value computed once, on first use, by its initializer (Kotlin's lazy { }), handed on to a
 * SafeLazy. get and getValue both return it.
 */
public final class LazyValue implements Task {
    public final SafeLazy lazy;

    public LazyValue(Task initializer) {
        this.lazy = new SafeLazy(initializer);
    }

    @Override
    public final Object get() {
        return this.lazy.getValue();
    }

    public final Object getValue() {
        return this.lazy.getValue();
    }

    @Override
    public final String toString() {
        return this.lazy.toString();
    }
}
