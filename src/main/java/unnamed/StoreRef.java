package unnamed;

/** A reference to the store a condition host reads tables from; backend is the store itself. */
public final class StoreRef {
    public final Object backend;

    public StoreRef(Object backend) {
        this.backend = backend;
    }
}
