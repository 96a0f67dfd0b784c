package unnamed;

/** A holder of a value kept in a store; getStore gives the value, or null before it is set. */
public abstract class StoreObject {
    public abstract StoreValue getStore();
}
