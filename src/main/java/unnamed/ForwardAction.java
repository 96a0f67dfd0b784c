/*
 * Callback that takes a Throwable as its second argument. It schedules a DeferredAction3 on the
 * same scheduler, carrying the session, payload, that error, the transport and the timeout, and
 * returns at once.
 */
package unnamed;

public final class ForwardAction implements BiFunction2 {
    public final TaskScheduler scheduler;
    public final long timeout;
    public final RelayNotificationTransport transport;
    public final byte[] payload;
    public final RelaySession session;

    public ForwardAction(TaskScheduler scheduler, RelaySession session, byte[] payload, RelayNotificationTransport transport, long timeout) {
        this.scheduler = scheduler;
        this.session = session;
        this.payload = payload;
        this.transport = transport;
        this.timeout = timeout;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        RelaySession session = this.session;
        byte[] payload = this.payload;
        RelayNotificationTransport transport = this.transport;
        long timeout = this.timeout;
        // The first argument is not read; only the second, cast to Throwable, is forwarded, and
        // the scheduler is handed along too.
        Throwable e = (Throwable) p2;
        this.scheduler.execute(new DeferredAction3(session, payload, e, transport, timeout, this.scheduler));
        return Unit.INSTANCE;
    }
}
