package unnamed;

/** A hook a serial dispatcher runs when it starts, stops or fails. */
public interface LifecycleHook extends Task {
}
