package unnamed;

/**
 * A mutable int captured by a lambda (Kotlin's Ref.IntRef); S is the value.
 */
public final class IntRef {
    public int S;
}
