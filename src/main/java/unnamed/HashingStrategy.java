package unnamed;

/** How a header collection hashes and compares its names or values. */
public interface HashingStrategy {
    int hashOf(Object value);

    boolean equivalent(Object a, Object b);
}
