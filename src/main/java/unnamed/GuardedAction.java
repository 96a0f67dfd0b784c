package unnamed;

/** Work that runs under a call guard. */
public interface GuardedAction extends Runnable {
}
