package unnamed;

/**
 * A pass that the table controller's worker runs for the relay connection, named by its mode:
 * the modes of the controller's worker passes (CacheRefreshTask), e.g. 4 syncs the invites.
 */
public final class RelayAction {
    public final int mode;

    public RelayAction(int mode) {
        this.mode = mode;
    }
}
