package unnamed;

import android.content.Context;

/**
 * Opens the existing encrypted store of a profile, bound to its key id, with the store's default
 * limits. A profile whose store does not exist fails as the store does.
 */
public final class ProfileStoreOpener {
    public final Context context;
    public final String keyId;
    public final String storeName;
    public final String alias;

    public ProfileStoreOpener(Context context, String keyId, String storeName, String alias) {
        this.context = context;
        this.keyId = keyId;
        this.storeName = storeName;
        this.alias = alias;
    }

    public OpenedStore open() {
        // Mask 0x38 takes the default key check, entry limit and byte limit.
        EncryptedStore store = new EncryptedStore(this.context, this.storeName, "profile/" + this.keyId, null, 0, 0, true, 0x38);
        return new OpenedStore(store);
    }
}
