package unnamed;

/** A share-session member's id as the peer maps key it; equal when the ids are equal. */
public final class PeerId {
    public final String value;

    public PeerId(String value) {
        value.getClass();
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof PeerId && this.value.equals(((PeerId) other).value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
