package unnamed;

/**
 * A resource whose close may throw a checked exception.
 */
public interface CheckedCloseable {
    void close() throws Exception;
}
