package unnamed;

import java.util.Iterator;

/**
 * A trust-store lookup run for a connection under the account's relay authority (SwitchTask2
 * mode 12 hands it the account snapshot, the trust store and the relay handler). Mode 2 finds the
 * stored relay account with the given id; mode 1 plans restoring the guest relay of an invitation
 * whose inviter is already stored here; mode 3 collects the recovery service origins of the stored
 * relays (authority: the origins list, subject: the set of their ids); mode 4 plans a PlanStep's
 * owner import and mode 5 applies a saved plan, under the authority's challenge; mode 6 answers
 * the relay key of a principal the store (authority) is putting. A changed authority fails before
 * the store is read.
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
        switch (this.mode) {
            case 4: {
                Challenge2 challenge = (Challenge2) this.authority;
                challenge.bind((AccountSnapshot) info);
                return ((PlanStep) this.subject).plan(challenge, (TrustStore) store);
            }
            case 5: {
                Challenge2 challenge = (Challenge2) this.authority;
                return new OwnerSyncTask((TrustStore) store, (RelayServiceSetupPlan) this.subject, challenge.detail,
                        challenge.expiresAt, (ActionHandler) handler).call();
            }
            case 6: {
                // The relay key of a new principal (info: its account name) is the public key of
                // the verified service record that the store (authority) is putting for that relay.
                AccountRecord2 record = ((TrustStore) this.authority).recordInPut;
                if (record == null || record.publicKey == null || !record.accountName.equals(info)) {
                    throw new RelayServiceException(ErrorKind2.TRUST);
                }
                return record.getPublicKey();
            }
            default:
                break;
        }
        AccountSnapshot snapshot = (AccountSnapshot) info;
        TrustStore trustStore = (TrustStore) store;
        if (this.mode == 3) {
            collectOrigins(trustStore, (java.util.List) this.authority, (java.util.Set) this.subject);
            return null;
        }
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

    /**
     * Adds to origins a recovery service origin for each active stored relay that serves relay
     * traffic and has an ingress, once per relay id (kept in ids); a relay whose target cannot be
     * resolved is left out.
     */
    public static void collectOrigins(TrustStore trustStore, java.util.List origins, java.util.Set ids) {
        synchronized (trustStore) {
            trustStore.ensureOpen();
            for (Object item : trustStore.listEntries()) {
                AccountEntry entry = (AccountEntry) item;
                RelayServiceEndpoint ingress = CatalogLoad.ingressOf(entry.record);
                if (ingress == null || !entry.active || !entry.allowsRelay || entry.revoked || entry.removed
                        || ids.contains(entry.record.id)) {
                    continue;
                }
                RecoveryRelayTarget target;
                try {
                    target = ChannelRegistry.resolve(entry.record);
                } catch (RuntimeException unusable) {
                    continue;
                }
                origins.add(new RecoveryServiceOrigin(entry.record.id, target.primary, target.secondary, ingress.name));
                ids.add(entry.record.id);
            }
        }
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
