package unnamed;

/**
 * A function of no arguments (Kotlin's Function0); it answers every name of Supplier.
 */
public interface Task extends Supplier {
}
