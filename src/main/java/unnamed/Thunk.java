package unnamed;

/**
 * A deferred computation (Kotlin's Function0); it answers every name of Supplier.
 */
public interface Thunk extends Task {
}
