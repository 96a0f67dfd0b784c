package unnamed;

/**
 * A function of two arguments (Kotlin's Function2); it answers every name of BiFunction2.
 */
public interface BinaryOperation extends BiFunction2 {
}
