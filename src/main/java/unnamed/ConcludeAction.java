package unnamed;

import java.util.Map;

/**
 * Concludes the read of a queued inbox route (mode 12): the inbox that owns the route keeps the
 * last sequence read, as the decimal text of the number.
 */
public final class ConcludeAction implements Transform {
    public final Map routeOwners;
    public final String route;
    public final InboxSweeper sweeper;
    public final int mode;

    public ConcludeAction(Map routeOwners, String route, InboxSweeper sweeper, int mode) {
        this.routeOwners = routeOwners;
        this.route = route;
        this.sweeper = sweeper;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object lastSequence) {
        if (mode != 12) {
            throw new IllegalStateException("No conclude action for mode " + mode);
        }
        String inboxId = (String) routeOwners.get(route);
        long sequence = ((Number) lastSequence).longValue();
        if (inboxId != null && sequence > 0L) {
            RecoveryStore.storeBytes(sweeper.store, "swept-" + inboxId,
                    Long.toString(sequence).getBytes(AppCharsets.DEFAULT));
        }
        return Unit.INSTANCE;
    }
}
