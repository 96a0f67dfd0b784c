package unnamed;

public final class LocalObject {
    public final ObjectDescription kind;
    public final ImmutableBytes bytes;
    // A kept gift card reads the kind as its key and the bytes as its data.
    public final ObjectDescription key;
    public final ImmutableBytes data;

    /**
     * Stores a copy through ImmutableBytes. toString shows only the length, never the content.
     */
    public LocalObject(ObjectDescription kind, byte[] bytes) {
        this.kind = kind;
        this.bytes = this.data = new ImmutableBytes(bytes);
        this.key = kind;
    }

    @Override
    public final String toString() {
        return "LocalObject(" + this.bytes.bytes.length + " bytes)";
    }
}
