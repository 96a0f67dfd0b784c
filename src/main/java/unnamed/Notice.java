package unnamed;

/** A short notice someone put on the live table: its id, who wrote it and the text. */
public final class Notice {
    public final String id;
    public final String peer;
    /** The writer, under the name the delivery code uses. */
    public final String author;
    public final String text;

    public Notice(String id, String peer, String text) {
        this.id = id;
        this.peer = peer;
        this.author = peer;
        this.text = text;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Notice)) {
            return false;
        }
        Notice that = (Notice) other;
        return id.equals(that.id) && peer.equals(that.peer) && text.equals(that.text);
    }

    @Override
    public final int hashCode() {
        return (id.hashCode() * 31 + peer.hashCode()) * 31 + text.hashCode();
    }
}
