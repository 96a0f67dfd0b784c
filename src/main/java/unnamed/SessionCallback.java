package unnamed;

/**
 * A completion callback of a notification session, picked by mode. Mode 2 takes the outcome of
 * one forwarded notice: a lost link is handled by the connection's own close path (the session
 * is released when the client's closed signal completes), so a failed forward is dropped like
 * any other undeliverable notice.
 */
public final class SessionCallback implements BinaryOperation, InboxPredicate {
    /** The object the callback belongs to (a RelaySession, an InboxSession); its type depends on mode. */
    public final Object session;
    public final int mode;

    public SessionCallback(Object session, int mode) {
        this.session = session;
        this.mode = mode;
    }

    /** Modes 0 and 1 as a test of one inbox record or peer key. */
    @Override
    public final Object test(Object record) {
        return invoke(record, null);
    }

    @Override
    public final Object invoke(Object result, Object failure) {
        switch (this.mode) {
            case 0: {
                // Is the inbox (result) bound by the current authority: its contact is pinned, not
                // retired and at the inbox's consent generation.
                RecoveryInboxRecord inbox = (RecoveryInboxRecord) result;
                AccountContactPin pin = ((InboxSession) this.session).store.findContact(BinaryReader.toHex(inbox.identity.sender.key.bytes()), null);
                return pin != null && !pin.retired && pin.generation == inbox.consentGeneration;
            }
            case 1:
                // The inbox's hint check: the peer key (result, hex) is one of the recently active
                // contacts' keys.
                return ((InboxSession) this.session).activeKeys().contains(result);
            case 2:
                return Unit.INSTANCE;
            case 4:
                ((SubmitTask) this.session).settle(result, (Throwable) failure);
                return Unit.INSTANCE;
            case 3:
                // An inbox sweeper's challenge (failure, the bytes) goes out on the channel (result).
                return ((InboxSweeper) this.session).sendChallenge((String) result, (byte[]) failure);
            default:
                throw new IllegalStateException("No session callback for mode " + this.mode);
        }
    }
}
