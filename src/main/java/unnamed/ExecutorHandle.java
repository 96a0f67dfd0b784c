package unnamed;

/**
 * The event executor a future or task is bound to, as futures and connections hand it around: a
 * scheduling event loop (a SerialExecutor).
 */
public interface ExecutorHandle extends Fragment {
}
