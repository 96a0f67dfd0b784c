/*
 * Base for checked exceptions that skip stack-trace capture, which makes them cheap to create.
 */
package unnamed;

public abstract class LightweightException extends Exception {

    /**
     * True when the surefire.test.class.path system property is set, read once at class load.
     */
    public static final boolean RUNNING_UNDER_SUREFIRE = (System.getProperty("surefire.test.class.path") != null);

    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    // Skips capturing a stack trace
    @Override
    public final Throwable fillInStackTrace() {
        synchronized (this) {
        }
        return this;
    }
}
