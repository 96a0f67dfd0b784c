package unnamed;

import java.util.List;

/** What a pairing produced: the account it paired with and the origins it settled. */
public final class PairingOutcome {
    public final MeetingAccount account;
    public final List origins;

    public PairingOutcome(MeetingAccount account, List origins) {
        this.account = account;
        this.origins = origins;
    }

    /** The origin with this key id, or null. */
    public final PreviewOrigin findOrigin(String id) {
        for (Object item : origins) {
            if (((PreviewOrigin) item).id.equals(id)) {
                return (PreviewOrigin) item;
            }
        }
        return null;
    }
}
