package unnamed;

/** Two byte strings opened together: the value and the key derived with it. */
public final class Result2 extends Pair {
    public Result2(byte[] first, byte[] second) {
        super(first, second);
    }
}
