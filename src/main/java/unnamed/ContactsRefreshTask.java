package unnamed;

import java.util.List;

/**
 * Mode 20: puts a refreshed contact list on the meeting page, once the relay authority it was
 * read under still holds and the page it was asked from is still the current one.
 */
public final class ContactsRefreshTask implements Task {
    public final PersonaConnection connection;
    public final ExpiringEntry token;
    public final Challenge2 authority;
    public final List contacts;
    public final int mode;

    public ContactsRefreshTask(PersonaConnection connection, ExpiringEntry token, Challenge2 authority, List contacts, int mode) {
        this.connection = connection;
        this.token = token;
        this.authority = authority;
        this.contacts = contacts;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        PersonaConnection connection = this.connection;
        connection.verifyInvite(this.authority);
        if (!connection.resultHolder.isCurrent(this.token)) {
            Errors.fail("MEETING_UI_CHANGED");
        }
        // Mask bit 3 clear: only the page's stored connections change; updateState derives the
        // people shown from them.
        connection.updateState(MeetingPage.copy$default(connection.state, null, false, null, this.contacts, null, null, false, null,
                null, null, null, null, null, null, false, null, false, false, 0L, null, null, null, 4194295));
        return Unit.INSTANCE;
    }
}
