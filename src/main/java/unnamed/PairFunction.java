package unnamed;

/**
 * A completion callback of two arguments, the result and the failure.
 */
public interface PairFunction extends BinaryOperation {
    @Override
    Object invoke(Object first, Object second);
}
