package unnamed;

/** A lease lifecycle action a lease manager returns for its coordinator to carry out. */
public interface LifecycleEvent {
}
