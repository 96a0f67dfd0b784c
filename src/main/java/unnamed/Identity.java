package unnamed;

/**
 * A meeting's identity: the 32-byte id both sides of the meeting commit to.
 */
public final class Identity {
    public final ImmutableBytes id;

    public Identity(byte[] id) {
        if (id.length != 32) {
            throw new IllegalArgumentException("Meeting identity must be 32 bytes");
        }
        this.id = new ImmutableBytes(id);
    }

    public final byte[] toBytes() {
        return this.id.toBytes();
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof Identity && this.id.equals(((Identity) other).id);
    }

    @Override
    public final int hashCode() {
        return this.id.hashCode();
    }
}
