package unnamed;

/** What a shared subject refers to: its kind and its value. */
public final class SubjectRef {
    public final String kind;
    public final String value;

    public SubjectRef(String kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof SubjectRef && ((SubjectRef) other).kind.equals(kind) && ((SubjectRef) other).value.equals(value);
    }

    @Override
    public final int hashCode() {
        return kind.hashCode() * 31 + value.hashCode();
    }
}
