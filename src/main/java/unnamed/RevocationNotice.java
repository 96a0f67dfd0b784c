package unnamed;

/**
 * A verified notice that a device certificate was revoked; it holds the notice's canonical bytes.
 */
public final class RevocationNotice extends KeyHolder {
    public RevocationNotice(ByteSource source, byte[] encoded) {
        super(source, encoded);
    }
}
