package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The published result of an invitation lookup: the source id it was made for and the local
 * state of the one matching entry (null when none or several matched). It stays valid until a
 * device update shows a different local state.
 */
public final class SessionResult {
    public final String key;
    public final RelayInvitationLocalState contact;
    public final AtomicBoolean valid = new AtomicBoolean(true);

    public SessionResult(String key, RelayInvitationLocalState contact) {
        this.key = key;
        this.contact = contact;
    }
}
