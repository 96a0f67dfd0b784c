package unnamed;

/**
 * A two-argument handler of results (it answers every name of BinaryOperation); onResult hands
 * it a single value, with no second argument.
 */
public interface ResultHandler extends BinaryOperation {
    default Object onResult(Object value) {
        return invoke(value, null);
    }
}
