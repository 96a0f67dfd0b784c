package unnamed;

/** A peer's request for a stored key: which key, of which owner, in which context and request version. */
public final class KeyRequest {
    public final String keyId;
    public final String ownerId;
    public final String version;
    public final Object context;

    public KeyRequest(String keyId, String ownerId, String version, Object context) {
        this.keyId = keyId;
        this.ownerId = ownerId;
        this.version = version;
        this.context = context;
    }
}
