/*
 * A ready-made Task, held in CURRENT_TIME_MILLIS, whose get returns the current wall-clock time in
 * milliseconds, boxed as a Long.
 */
package unnamed;

public final class CurrentTimeMillisMethod extends MethodReference implements Task
{
    public static final CurrentTimeMillisMethod CURRENT_TIME_MILLIS;
    
    public CurrentTimeMillisMethod(final int n, final Class clazz, final String s, final String s2) {
        super(n, clazz, s, s2);
    }
    
    @Override
    public final Object get() {
        return System.currentTimeMillis();
    }
    
    static {
        CURRENT_TIME_MILLIS = new CurrentTimeMillisMethod(0, System.class, "currentTimeMillis", "currentTimeMillis()J");
    }
}
