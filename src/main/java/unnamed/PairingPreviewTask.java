package unnamed;

import java.util.ArrayList;

/**
 * Settles a pending preview for the pairing side: the outcome pairs the account with the origins
 * the preview carries (its own and its peer's), as they were confirmed when it was made. Runs on
 * the account worker; the pairing side reads the outcome once it returns.
 */
public final class PairingPreviewTask implements Task {
    public final MeetingAccount account;
    public final PersonaConnection session;
    public final PendingPreview pending;

    public PairingPreviewTask(MeetingAccount account, PersonaConnection session, PendingPreview pending) {
        this.account = account;
        this.session = session;
        this.pending = pending;
    }

    @Override
    public final Object invoke() {
        ArrayList origins = new ArrayList(2);
        origins.add(pending.origin);
        if (pending.peer != pending.origin) {
            origins.add(pending.peer);
        }
        session.outcome = new PairingOutcome(account, origins);
        return Unit.INSTANCE;
    }
}
