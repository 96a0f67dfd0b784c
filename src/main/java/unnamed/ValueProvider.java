package unnamed;

public interface ValueProvider {
    /**
     * Implementations make a new pooled object that gives itself back through the handle.
     */
    Object resolve(ValueObserver handle);
}
