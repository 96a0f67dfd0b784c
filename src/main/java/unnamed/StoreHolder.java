/*
 * Returns its privateKey field from getStore; the result is null until that field is assigned.
 */
package unnamed;

public final class StoreHolder extends StoreObject {

    public PrivateKeyValue privateKey;

    @Override
    public final StoreValue getStore() {
        return privateKey;
    }
}
