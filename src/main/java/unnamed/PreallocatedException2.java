/*
 * getInstance returns one shared exception whose stack trace is set to EMPTY_STACK_TRACE once,
 * except when RUNNING_UNDER_SUREFIRE is set, when each call creates a new instance.
 */
package unnamed;

/** A preallocated exception with a shared stack trace. */
public final class PreallocatedException2 extends LightweightException {
    public static final PreallocatedException2 INSTANCE = new PreallocatedException2();

    static {
        INSTANCE.setStackTrace(EMPTY_STACK_TRACE);
    }

    public static PreallocatedException2 getInstance() {
        if (RUNNING_UNDER_SUREFIRE) {
            return new PreallocatedException2();
        }
        return INSTANCE;
    }
}
