package unnamed;

/** The state that holds nothing yet (a Kotlin object): trust state after a reset, an empty inbox. */
public final class EmptyState {
    public static final EmptyState INSTANCE = new EmptyState();
    public static final EmptyState EMPTY = INSTANCE;

    private EmptyState() {
    }

    @Override
    public String toString() {
        return "EmptyState";
    }
}
