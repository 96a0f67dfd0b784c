/*
 * Exposes System.nanoTime() as a Task. The shared INSTANCE describes it as a zero-argument
 * reflective call to that method.
 */
package unnamed;

public final class NanoTimeSource extends ReflectiveCall implements Task {

    public static final NanoTimeSource INSTANCE = new NanoTimeSource(0, System.class, "nanoTime", "nanoTime()J");

    public NanoTimeSource(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override // Task
    public final Object run() {
        // Each run reads the clock afresh and boxes the result.
        return java.lang.Long.valueOf(System.nanoTime());
    }
}
