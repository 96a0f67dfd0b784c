package unnamed;

/**
 * The name a session snapshot was taken under, as a value: two tags are equal when their names
 * are.
 */
public final class IdTag {
    public final String name;

    public IdTag(String name) {
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof IdTag && Equality.areEqual(this.name, ((IdTag) other).name));
    }

    @Override
    public final int hashCode() {
        return this.name == null ? 0 : this.name.hashCode();
    }

    @Override
    public final String toString() {
        return "IdTag(" + this.name + ")";
    }
}
