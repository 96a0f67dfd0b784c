package unnamed;

/** A profile's store key as found in the Android keystore, named by its keyId. */
public final class ProfileKey {
    public final String keyId;
    public final String keyAlias;

    public ProfileKey(String keyId, String keyAlias) {
        this.keyId = keyId;
        this.keyAlias = keyAlias;
    }
}
