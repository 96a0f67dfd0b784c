/*
 * Combines two boxed ints, read as width and height, through BitmapUtils.computeScaledSize,
 * passing the kind fixed at construction as the third argument.
 */
package unnamed;

public final class IntPairCombiner implements BiFunction2 {
    public final int kind;

    public IntPairCombiner(int switchChecker) {
        this.kind = switchChecker;
    }

    @Override
    public final Object combine(Object obj, Object obj2) {
        int width = (Integer) obj;
        int height = (Integer) obj2;
        BitmapUtils bitmapUtils = BitmapUtils.instance;
        return BitmapUtils.computeScaledSize(width, height, this.kind);
    }
}
