package unnamed;

/** A value a store holder keeps, such as a private key. */
public interface StoreValue {
}
