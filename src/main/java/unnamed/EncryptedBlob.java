/*
 * A mutable holder that pairs a recipient and two required strings with three public byte arrays
 * that start null and can be assigned afterwards.
 */
package unnamed;

public final class EncryptedBlob {
    public final Controller recipient;
    public final String label;
    public final String kind;
    public byte[] salt;
    public byte[] wrapped;
    public byte[] tag;

    public EncryptedBlob(Controller recipient, String label, String kind) {
        // A null label or kind throws here, before any field is set. The recipient may be null.
        label.getClass();
        kind.getClass();
        this.recipient = recipient;
        this.label = label;
        this.kind = kind;
        this.salt = null;
        this.wrapped = null;
        this.tag = null;
    }
}
