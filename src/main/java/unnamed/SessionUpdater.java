/*
 * Adapts an InboxSession to two callbacks. One runs a task between two usable calls on the
 * session. The other passes a string and a recovery hint to the session's listener, together with
 * a task tied to isCurrent.
 */
package unnamed;

public final class SessionUpdater implements BinaryOperation, ResultCallback3 {
    public final InboxSession owner;

    public SessionUpdater(InboxSession session) {
        this.owner = session;
    }

    @Override
    public void onResult(Task task) {
        InboxSession session = owner;
        session.usable();
        task.run();
        session.usable();
    }

    @Override
    public Object handleUpdate(Object obj, Object obj2) {
        String str = (String) obj;
        RecoveryNotificationHint notificationHint = (RecoveryNotificationHint) obj2;
        InboxSession session = owner;
        session.listener.invoke(str, notificationHint,
                new ResourceCallTask(0, session, InboxSession.class, "isCurrent", "isCurrent()Z", 15)
        );
        return Unit.INSTANCE;
    }
}
