package unnamed;

/**
 * The relay authority check of a table session (mode 5): the relay owner's roster entry must
 * still be active under the owner's key, and unless the owner was ready with nothing pending
 * when the session opened, the entry must have no work pending now.
 */
public final class SelectTask implements Task {
    public final int mode;
    public final RosterEntry route;
    public final String relayOwner;
    public final String personId;
    public final boolean ready;

    public SelectTask(int mode, RosterEntry route, String relayOwner, String personId, boolean ready) {
        this.mode = mode;
        this.route = route;
        this.relayOwner = relayOwner;
        this.personId = personId;
        this.ready = ready;
    }

    @Override
    public final Object invoke() {
        RosterEntry entry = this.route;
        return entry.isActive() && entry.key.equals(this.relayOwner) && (this.ready || entry.pending == null);
    }
}
