package unnamed;

/**
 * One queued connect of the persona controller, run on its single connect thread: runs the
 * action, reports a failure on the meeting page, then frees the connect slot and starts the
 * request that was parked meanwhile, if any. Publishing the state again clears the busy flag.
 */
public final class ConnectRunnable implements Runnable {
    public final EventToken trace;
    public final PersonaConnection connection;
    public final Task block;
    public final boolean createInvite;
    public final MeetingActionFailureContext failureContext;

    public ConnectRunnable(EventToken trace, PersonaConnection connection, Task block, boolean createInvite, MeetingActionFailureContext failureContext) {
        this.trace = trace;
        this.connection = connection;
        this.block = block;
        this.createInvite = createInvite;
        this.failureContext = failureContext;
    }

    @Override
    public void run() {
        PersonaConnection connection = this.connection;
        try {
            this.block.invoke();
        } catch (Exception error) {
            connection.handleError(error, new MultiFunction2(19));
        } finally {
            connection.connecting.set(false);
            PendingAction next = connection.pendingConnect.getAndSet(null);
            if (next != null) {
                connection.connectOrQueue(next.traceConfirm, next.creatingInvitation, next.failure, (Task) next.block);
            } else {
                connection.updateState(connection.state);
            }
        }
    }
}
