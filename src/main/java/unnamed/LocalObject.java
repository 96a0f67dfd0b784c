package unnamed;

public final class LocalObject {
    public final ObjectDescription kind;
    public final ImmutableBytes bytes;

    /**
     * Stores a copy through ImmutableBytes. toString shows only the length, never the content.
     */
    public LocalObject(ObjectDescription kind, byte[] bytes) {
        this.kind = kind;
        this.bytes = new ImmutableBytes(bytes);
    }

    @Override
    public final String toString() {
        return "LocalObject(" + this.bytes.bytes.length + " bytes)";
    }
}
