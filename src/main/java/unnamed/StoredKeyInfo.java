package unnamed;

/** What a stored key was made for: its id and owner, context, request version, and the table and key versions. */
public final class StoredKeyInfo {
    public final String keyId;
    public final String ownerId;
    public final Object context;
    public final String version;
    public final long tableVersion;
    public final long keyVersion;

    public StoredKeyInfo(String keyId, String ownerId, Object context, String version, long tableVersion, long keyVersion) {
        this.keyId = keyId;
        this.ownerId = ownerId;
        this.context = context;
        this.version = version;
        this.tableVersion = tableVersion;
        this.keyVersion = keyVersion;
    }
}
