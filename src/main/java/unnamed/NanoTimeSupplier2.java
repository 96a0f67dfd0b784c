/*
 * Shared Task that returns System.nanoTime boxed as a Long on each call; its FunctionReference
 * data names System.nanoTime with no arguments and a long result.
 */
package unnamed;

public final class NanoTimeSupplier2 extends FunctionReference implements Task {
    public static final NanoTimeSupplier2 INSTANCE = new NanoTimeSupplier2(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public final Object call() {
        return Long.valueOf(System.nanoTime());
    }

    public NanoTimeSupplier2(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
