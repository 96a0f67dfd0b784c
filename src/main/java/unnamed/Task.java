package unnamed;

/**
 * A function of no arguments (Kotlin's Function0); it answers every name of Supplier. Callers that
 * know what it yields name it as Task&lt;T&gt; and read get() as a T.
 */
public interface Task<T> extends Supplier {
    @Override
    @SuppressWarnings("unchecked")
    default T get() {
        return (T) Supplier.super.get();
    }
}
