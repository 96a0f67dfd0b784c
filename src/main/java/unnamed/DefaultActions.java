package unnamed;

/**
 * The default roster-change actions; mode 3 is the one the table manager starts with, before its
 * table state exists, and does nothing.
 */
public final class DefaultActions implements SyncAction {
    public final int mode;

    public DefaultActions(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
