package unnamed;

/** The executor shared by everything that is not bound to an event loop of its own, such as a group's termination future. */
public final class GlobalEventExecutor {
    public static final SerialExecutor h0 = new SerialExecutor("globalEventExecutor");

    private GlobalEventExecutor() {
    }
}
