package unnamed;

/** An adapter made from a function reference, which it can hand back (Kotlin's FunctionAdapter). */
public interface FunctionRefSource {
    FunctionRef resolveSource();
}
