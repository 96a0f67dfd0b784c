/*
 * Wraps System.nanoTime as a zero-argument Task returning a boxed Long, with one shared INSTANCE.
 */
package unnamed;

public final class NanoTimeFunction5 extends FunctionReference implements Task {
    public static final NanoTimeFunction5 INSTANCE = new NanoTimeFunction5(0, System.class, "nanoTime", "nanoTime()J");

    public NanoTimeFunction5(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }
}
