package unnamed;

/**
 * The check a short-invitation request runs before each of its steps: the screen state the
 * request was started from must still hold (PersonaConnection.onRefreshUpdated throws otherwise).
 */
public final class InviteRefreshCheck implements Task {
    public final PersonaConnection connection;
    public final ExpiringEntry token;
    public final RecoveryGuard guard;
    public final String link;
    public final Challenge2 authority;
    public final SessionResult key;

    public InviteRefreshCheck(PersonaConnection connection, ExpiringEntry token, RecoveryGuard guard, String link,
            Challenge2 authority, SessionResult key) {
        this.connection = connection;
        this.token = token;
        this.guard = guard;
        this.link = link;
        this.authority = authority;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        PersonaConnection.onRefreshUpdated(this.connection, this.token, this.guard, this.link, this.authority, this.key);
        return Unit.INSTANCE;
    }
}
