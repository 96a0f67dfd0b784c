package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loads the relay catalog a screen offers, under the account's current relay authority
 * (SwitchTask2 mode 12 hands it the account snapshot, the trust store and the relay handler):
 * one option per stored relay account, read as the invitation option is built (its ingress
 * endpoint's name, its alias as address), with the owner fingerprint, the principal certificate's
 * epoch and fingerprint, and local relays and the account's own relays always shown. Accounts that cannot be used are left out
 * unless [includeUnavailable] asks for them as options that cannot be picked.
 */
public final class CatalogLoad implements ActionHandler {
    /** The catalog's limits: 32 relays with an id, 16 of them selectable. */
    public static final int MAX_OPTIONS = 32;
    public static final int MAX_SELECTABLE = 16;

    public final boolean includeUnavailable;

    public CatalogLoad(boolean includeUnavailable) {
        this.includeUnavailable = includeUnavailable;
    }

    @Override
    public final Object invoke(Object info, Object store, Object handler) {
        AccountSnapshot snapshot = (AccountSnapshot) info;
        TrustStore trustStore = (TrustStore) store;
        if (snapshot.needsKit || (snapshot.status != KitState.READY && snapshot.status != KitState.DORMANT)
                || snapshot.detail == null || snapshot.expiresAt == null) {
            throw new AuthorityUnavailableException();
        }
        Challenge2 relay = new Challenge2(snapshot.expiresAt, snapshot.detail);
        ArrayList options = new ArrayList();
        int selectableCount = 0;
        synchronized (trustStore) {
            trustStore.ensureOpen();
            java.util.List entries = trustStore.listEntries();
            // A relay id stored twice names no one relay, as in the trust-store lookups: both are
            // left out.
            java.util.HashSet seen = new java.util.HashSet();
            java.util.HashSet repeated = new java.util.HashSet();
            for (Object item : entries) {
                String id = ((AccountEntry) item).record.id;
                if (!seen.add(id)) {
                    repeated.add(id);
                }
            }
            Iterator iterator = entries.iterator();
            while (iterator.hasNext() && options.size() < MAX_OPTIONS) {
                AccountEntry entry = (AccountEntry) iterator.next();
                if (repeated.contains(entry.record.id)) {
                    continue;
                }
                RelayServiceEndpoint ingress = ingressOf(entry.record);
                boolean usable = ingress != null && entry.active && entry.allowsRelay && !entry.revoked && !entry.removed;
                if (!usable && (!this.includeUnavailable || ingress == null)) {
                    continue;
                }
                boolean selectable = usable && selectableCount < MAX_SELECTABLE;
                if (selectable) {
                    selectableCount++;
                }
                RelayOwnerBinding owner = entry.ownerBinding;
                RelayPrincipalCertificate certificate = entry.certificate;
                options.add(new RelayOption(entry.record.id, ingress.name, entry.record.alias, selectable,
                        selectable ? "Relay disponibile" : "Relay non disponibile",
                        owner != null ? owner.fingerprint : null, entry.isLocal || owner != null && relay.detail.equals(owner.ownerId),
                        certificate != null ? Long.valueOf(certificate.epoch) : null,
                        certificate != null ? certificate.fingerprint : null));
            }
        }
        return new RelayCatalog(relay, options);
    }

    /** The record's one ingress endpoint, or null when it has none or several. */
    public static RelayServiceEndpoint ingressOf(AccountRecord2 record) {
        RelayServiceEndpoint match = null;
        for (Object item : record.endpoints) {
            RelayServiceEndpoint endpoint = (RelayServiceEndpoint) item;
            if (endpoint.role == EventKind.INGRESS) {
                if (match != null) {
                    return null;
                }
                match = endpoint;
            }
        }
        return match;
    }
}
