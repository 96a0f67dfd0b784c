package unnamed;

/**
 * A profile's encrypted store once opened. Its id is the digest of the store's current
 * reference, which changes with every commit; handle.current() gives the store as it is now.
 */
public final class OpenedStore {
    public final EncryptedStore store;
    public final OpenedStore handle;
    public final String id;

    public OpenedStore(EncryptedStore store) {
        this.store = store;
        this.handle = this;
        StoreReference reference = store.currentRef;
        this.id = reference != null ? PayloadCodec.encodeToString(reference.digest) : "";
    }

    public OpenedStore current() {
        return new OpenedStore(this.store);
    }
}
