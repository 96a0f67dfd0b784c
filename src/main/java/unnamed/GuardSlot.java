package unnamed;

/** Holds the guard of the action in progress, or null when none runs. */
public final class GuardSlot {
    public volatile CallGuard guard;
}
