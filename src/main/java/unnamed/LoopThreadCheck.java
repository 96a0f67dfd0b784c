package unnamed;

/** Event-loop view of futures and channel configs: isReadOnly() is true on the loop's own thread, where state may be changed directly. */
public interface LoopThreadCheck extends EventExecutor {
    default boolean isReadOnly() {
        return isOnLoopThread();
    }
}
