package unnamed;

/**
 * A pair of two values (Kotlin's Pair), as Pair models it.
 */
public final class Tuple2 extends Pair {
    public Tuple2(Object first, Object second) {
        super(first, second);
    }
}
