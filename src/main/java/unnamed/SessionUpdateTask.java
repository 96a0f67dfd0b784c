package unnamed;

/**
 * Builds the invitation of the current meeting session for a QR code or a link to share, under
 * the relay authority the request was made with, and hands it to the callback on the main thread
 * while the session and the page are still the ones the request was made from.
 */
public final class SessionUpdateTask implements Task {
    public final PersonaConnection connection;
    public final Challenge2 authority;
    public final boolean fromQr;
    public final ExpiringEntry token;
    public final SyncSession2 session;
    public final Transform callback;

    public SessionUpdateTask(PersonaConnection connection, Challenge2 authority, boolean fromQr, ExpiringEntry token,
            SyncSession2 session, Transform callback) {
        this.connection = connection;
        this.authority = authority;
        this.fromQr = fromQr;
        this.token = token;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        PersonaConnection connection = this.connection;
        connection.verifyInvite(this.authority);
        SyncSession2 current = connection.currentSession;
        if (current == null || current != this.session || !connection.resultHolder.isCurrent(this.token)) {
            Errors.fail("MEETING_UI_CHANGED");
            return null;
        }
        String invitation = connection.resolveInvitation(current);
        connection.mainHandler.post(new ActionRunnable(33, this, invitation));
        return Unit.INSTANCE;
    }

    /** On the main thread: the invitation goes to the callback while the same session is still current. */
    public final void deliver(String invitation) {
        if (connection.currentSession == this.session && connection.resultHolder.isCurrent(this.token)) {
            this.callback.apply(invitation);
        }
    }
}
