package unnamed;

/** An event loop that channel configs hand work to. */
public interface LoopExecutor extends EventExecutor {
}
