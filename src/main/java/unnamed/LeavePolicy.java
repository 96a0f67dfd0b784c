package unnamed;

import java.util.List;

/**
 * Whether the selected meeting may be left now: the room state must be known, someone must still
 * be in it, a leave ticket must have been issued, and a locked room may only be left when the
 * policy says so.
 */
public final class LeavePolicy {
    public final boolean allowWhileLocked;

    public LeavePolicy(boolean allowWhileLocked) {
        this.allowWhileLocked = allowWhileLocked;
    }

    public final boolean allows(Object roomState, List participants, boolean locked, boolean hasTicket) {
        return roomState != null && !participants.isEmpty() && hasTicket && (this.allowWhileLocked || !locked);
    }
}
