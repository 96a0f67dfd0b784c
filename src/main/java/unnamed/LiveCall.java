package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A live call over one roster: open until it ends, its status, the checks of the guarded actions
 * started under it (each a Task giving whether its guard still allows work) and, per thread, the
 * guard of the action running there.
 */
public final class LiveCall {
    public final AtomicBoolean open = new AtomicBoolean(true);
    public final AtomicReference status = new AtomicReference(new CallStatus(true));
    public final AtomicReference guards = new AtomicReference(new ArrayList());
    public final ThreadLocal currentGuard = new ThreadLocal();
    public final byte[] rosterDigest;

    public LiveCall(RosterView roster) {
        this.rosterDigest = roster.digest();
    }

    /** A roster is accepted only if it names the same members as the call's own. */
    public final boolean acceptsRoster(RosterView roster) {
        return MessageDigest.isEqual(this.rosterDigest, roster.digest());
    }
}
