package unnamed;

/** What a meeting's stored session state shows: how far its bootstrap got, and the role it was stored for (null with no state). */
public final class BackupState {
    public final TicketState phase;
    public final Role role;

    public BackupState(TicketState phase, Role role) {
        this.phase = phase;
        this.role = role;
    }
}
