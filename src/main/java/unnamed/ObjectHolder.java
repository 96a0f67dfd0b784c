package unnamed;

/** A mutable reference a lambda captures and writes (Kotlin's Ref.ObjectRef). */
public final class ObjectHolder {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
