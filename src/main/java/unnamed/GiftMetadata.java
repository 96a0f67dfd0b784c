package unnamed;

/**
 * What a gift is, as its offer describes it: the name it is shown under, its kind, its size in
 * bytes and its content digest. Two descriptions are equal when all four are.
 */
public final class GiftMetadata {
    public final String name;
    public final DocumentType kind;
    public final int size;
    public final String digest;

    public GiftMetadata(String name, DocumentType kind, int size, String digest) {
        this.name = name;
        this.kind = kind;
        this.size = size;
        this.digest = digest;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GiftMetadata)) {
            return false;
        }
        GiftMetadata that = (GiftMetadata) other;
        return size == that.size && kind == that.kind && name.equals(that.name) && digest.equals(that.digest);
    }

    @Override
    public final int hashCode() {
        return ((name.hashCode() * 31 + kind.hashCode()) * 31 + size) * 31 + digest.hashCode();
    }

    @Override
    public final String toString() {
        return "GiftMetadata(kind=" + kind + ", size=" + size + ")";
    }
}
