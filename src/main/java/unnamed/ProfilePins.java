package unnamed;

/** The ids a pinned profile must still show when opened: its key's id and its store's id. */
public final class ProfilePins {
    public final String keyId;
    public final String storeId;

    public ProfilePins(String keyId, String storeId) {
        this.keyId = keyId;
        this.storeId = storeId;
    }
}
