package unnamed;

import java.util.List;
import java.util.Objects;

/**
 * A parsed bundle. The editorial form holds the revision, date, intro and pages of the info
 * bundle; the body form holds the slot, nonce, lease and ciphertext of a shared note body.
 */
public final class ParsedBundle {
    public final int version;
    public final String updatedAt;
    public final String heading;
    public final String intro;
    public final List pages;
    public final byte[] nonce;
    public final NoteLease lease;
    public final byte[] ciphertext;

    public ParsedBundle(int version, String updatedAt, String heading, String intro, List pages) {
        this.version = version;
        this.updatedAt = updatedAt;
        this.heading = heading;
        this.intro = intro;
        this.pages = pages;
        this.nonce = null;
        this.lease = null;
        this.ciphertext = null;
    }

    /** The body form; the arrays are copied because the caller wipes its own after the call. */
    public ParsedBundle(int slotId, byte[] nonce, NoteLease lease, byte[] ciphertext) {
        this.version = slotId;
        this.updatedAt = null;
        this.heading = null;
        this.intro = null;
        this.pages = null;
        this.nonce = nonce.clone();
        this.lease = lease;
        this.ciphertext = ciphertext.clone();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ParsedBundle)) return false;
        ParsedBundle that = (ParsedBundle) other;
        return version == that.version && Objects.equals(updatedAt, that.updatedAt)
                && Objects.equals(heading, that.heading) && Objects.equals(intro, that.intro)
                && Objects.equals(pages, that.pages) && java.util.Arrays.equals(nonce, that.nonce)
                && Objects.equals(lease, that.lease) && java.util.Arrays.equals(ciphertext, that.ciphertext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, updatedAt, heading, intro, pages, lease)
                + 31 * java.util.Arrays.hashCode(nonce) + java.util.Arrays.hashCode(ciphertext);
    }

    @Override
    public String toString() {
        return "ParsedBundle(version=" + version + ", updatedAt=" + updatedAt + ", heading=" + heading
                + ", intro=" + intro + ", pages=" + pages + ")";
    }
}
