package unnamed;

/** An event executor, known by whether a thread is its own. */
public interface ThreadMatcher extends EventExecutor {
}
