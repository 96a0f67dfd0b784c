/*
 * Zero-argument function reference bound to System.nanoTime; the shared NANO_TIME instance returns
 * the current nanosecond reading, boxed as a Long, on each invoke.
 */
package unnamed;

public final class NanoTimeCall extends FunctionRefBase implements Task {
    public static final NanoTimeCall NANO_TIME = new NanoTimeCall(
        0,
        System.class,
        "nanoTime",
        "nanoTime()J"
    );

    @Override
    public final Object invoke() {
        return java.lang.System.nanoTime();
    }

    public NanoTimeCall(int arity, Class<?> owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
