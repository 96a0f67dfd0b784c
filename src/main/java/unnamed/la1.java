package unnamed;

/** A mutable boolean captured by a lambda (Kotlin's Ref.BooleanRef); S is the value. */
public final class la1 {
    public boolean S;
}
