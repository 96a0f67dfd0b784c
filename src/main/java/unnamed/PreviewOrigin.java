package unnamed;

import java.util.Arrays;

/**
 * One origin shown in a meeting preview: its key id, the origin it names and the label shown for
 * it, whether the other side confirmed or revoked it, the account serial it was signed for and the
 * signature, absent until it is signed.
 */
public final class PreviewOrigin {
    public final String id;
    public final String originId;
    public final String label;
    public final boolean confirmed;
    public final boolean revoked;
    public final Long serial;
    public final byte[] signature;

    public PreviewOrigin(String id, String originId, String label, boolean confirmed, boolean revoked, Long serial, byte[] signature) {
        this.id = id;
        this.originId = originId;
        this.label = label;
        this.confirmed = confirmed;
        this.revoked = revoked;
        this.serial = serial;
        this.signature = signature != null ? Arrays.copyOf(signature, signature.length) : null;
    }

    @Override
    public final String toString() {
        return "PreviewOrigin(REDACTED)";
    }
}
