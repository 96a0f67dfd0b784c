package unnamed;

/** Per-thread state of the promise code: how deeply listener notifications are nested on this thread. */
public final class ThreadState {
    private static final ThreadLocal<ThreadState> CURRENT = ThreadLocal.withInitial(ThreadState::new);

    public int listenerDepth;

    public static ThreadState current() {
        return CURRENT.get();
    }
}
