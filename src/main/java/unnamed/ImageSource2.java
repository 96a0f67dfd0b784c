package unnamed;

/**
 * One thing kept in the private store ("Le tue cose"): its id, title, kind, size in bytes, the
 * SHA-256 of its content in hex, and the order it was added in.
 */
public final class ImageSource2 {
    public final String id;
    public final String title;
    public final DocumentType kind;
    public final int size;
    public final String sha256;
    public final long order;

    public ImageSource2(String id, String title, DocumentType kind, int size, String sha256, long order) {
        this.id = id;
        this.title = title;
        this.kind = kind;
        this.size = size;
        this.sha256 = sha256;
        this.order = order;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ImageSource2)) return false;
        ImageSource2 that = (ImageSource2) other;
        return id.equals(that.id) && title.equals(that.title) && kind == that.kind && size == that.size
                && sha256.equals(that.sha256) && order == that.order;
    }

    @Override
    public int hashCode() {
        return ((id.hashCode() * 31 + title.hashCode()) * 31 + kind.hashCode()) * 31 + sha256.hashCode();
    }

    @Override
    public String toString() {
        return "ImageSource2(id=" + id + ", kind=" + kind + ", size=" + size + ")";
    }
}
