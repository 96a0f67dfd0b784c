package unnamed;

/** A relay address as text; equal when the texts are equal. */
public final class RelayAddress {
    public final String value;

    public RelayAddress(String value) {
        value.getClass();
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof RelayAddress && this.value.equals(((RelayAddress) other).value);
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
