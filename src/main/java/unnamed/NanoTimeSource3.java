/*
 * Exposes the monotonic nanosecond clock as a shared Task with no arguments, for code that reads
 * time through a Task.
 */
package unnamed;

// Function reference to System.nanoTime()
public final class NanoTimeSource3 extends MethodReference implements Task {
    /**
     * Arity 0 and the descriptor ending in J describe a method that takes no arguments and returns
     * a long.
     */
    public static final NanoTimeSource3 INSTANCE = new NanoTimeSource3(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }

    public NanoTimeSource3(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
