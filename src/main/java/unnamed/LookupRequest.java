package unnamed;

import java.util.Iterator;

/**
 * A trust-store lookup run for a connection under the account's relay authority (SwitchTask2
 * mode 12 hands it the account snapshot, the trust store and the relay handler). Mode 2 finds the
 * stored relay account with the given id; mode 1 plans restoring the guest relay of an invitation
 * whose inviter is already stored here. A changed authority fails before the store is read.
 */
public final class LookupRequest implements ActionHandler {
    public final Object authority;
    public final Object subject;
    public final int mode;

    public LookupRequest(Object authority, Object subject, int mode) {
        this.authority = authority;
        this.subject = subject;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object info, Object store, Object handler) {
        AccountSnapshot snapshot = (AccountSnapshot) info;
        TrustStore trustStore = (TrustStore) store;
        if (this.mode == 1) {
            Challenge2 relay = ((RelayCatalog) this.authority).relay;
            RelayGuestInvitation invitation = (RelayGuestInvitation) this.subject;
            relay.bind(snapshot);
            synchronized (trustStore) {
                trustStore.ensureOpen();
                AccountEntry inviter = single(trustStore, invitation.source.id);
                if (inviter == null) {
                    return null;
                }
                return SessionHelper.openRestoreSession(invitation.source, invitation.recipient, inviter, trustStore,
                        ((Number) trustStore.clock.now()).longValue(), relay.detail, relay.expiresAt, invitation);
            }
        }
        ((Challenge2) this.authority).bind(snapshot);
        return single(trustStore, (String) this.subject);
    }

    /** The one stored account with [id], or null when there is none or more than one. */
    public static AccountEntry single(TrustStore trustStore, String id) {
        AccountEntry match = null;
        Iterator iterator = trustStore.listEntries().iterator();
        while (iterator.hasNext()) {
            AccountEntry entry = (AccountEntry) iterator.next();
            if (entry.record.id.equals(id)) {
                if (match != null) {
                    return null;
                }
                match = entry;
            }
        }
        return match;
    }
}
