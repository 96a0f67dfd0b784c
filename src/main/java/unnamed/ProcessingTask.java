/*
 * Holds the arguments of one call to Clamp.dispatch and makes that call when invoked. The
 * session's account, clock, tracker value, route state and resources and the holder's value are
 * read at invoke time, not at construction.
 */
package unnamed;

public final class ProcessingTask implements Task {
    public final SyncSession2 owner;
    public final int index;
    public final byte[] bytesA;
    public final int offset;
    public final byte[] bytesB;
    public final ProfileSource holder;
    public final Route settings;

    public ProcessingTask(SyncSession2 session, int index, byte[] first, int offset, byte[] second, ProfileSource holder,
                          Route settings) {
        this.owner = session;
        this.index = index;
        this.bytesA = first;
        this.offset = offset;
        this.bytesB = second;
        this.holder = holder;
        this.settings = settings;
    }

    /**
     * Esegue l'elaborazione con lo stato corrente della sessione.
     */
    @Override
    public final Object invoke() {
        // Changes made to owner or holder between construction and invocation are seen here; the
        // byte arrays are passed as the same references that were given to the constructor.
        return Clamp.dispatch(owner.account, owner.clock, index, bytesA, offset, bytesB, owner.tracker.current(), owner.routeState, holder.value, owner.resources, settings);
    }
}
