package unnamed;

/**
 * A supplier of one value. Implementations and callers name the call differently (get, computeValue, ...); each
 * name hands on to the next, so whichever one a class overrides answers all of them.
 */
public interface Supplier {
    default Object get() {
        return computeValue();
    }

    default Object computeValue() {
        return get();
    }
}
