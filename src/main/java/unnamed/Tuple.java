package unnamed;

/** A pair of values (Kotlin's Pair), under the name some callers use. */
public final class Tuple extends Pair {
    public Tuple(Object first, Object second) {
        super(first, second);
    }
}
