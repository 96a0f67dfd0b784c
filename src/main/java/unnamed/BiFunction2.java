package unnamed;

/**
 * A function of two arguments under a second name; it answers every name of BinaryOperation.
 */
public interface BiFunction2 extends BinaryOperation {
}
