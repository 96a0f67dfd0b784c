/*
 * Task whose get returns System.nanoTime boxed as a Long. NANO_TIME is a shared instance that also
 * carries the function-reference metadata.
 */
package unnamed;

public final class NanoTimeMethod extends FunctionReference implements Task {
    public static final NanoTimeMethod NANO_TIME = new NanoTimeMethod(0, System.class, "nanoTime", "nanoTime()J");

    @Override
    public final Object get() {
        return Long.valueOf(System.nanoTime());
    }

    public NanoTimeMethod(int i, Class cls, String str, String str2) {
        super(i, cls, str, str2);
    }
}
