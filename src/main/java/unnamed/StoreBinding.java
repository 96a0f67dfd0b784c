package unnamed;

/** One store a live table binds: the handle whose table (ref.table.id) it is, under the store's name. */
public final class StoreBinding {
    public final LiveTableHandle ref;
    public final String storeName;

    public StoreBinding(LiveTableHandle ref, String storeName) {
        this.ref = ref;
        this.storeName = storeName;
    }

    @Override
    public final String toString() {
        return "StoreBinding(REDACTED)";
    }
}
