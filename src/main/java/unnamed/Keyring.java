package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The contacts' device keys the recovery inbox checks: the key records (in store), which device
 * keys were confirmed (by fingerprint), the confirmations still pending (conversation id with the
 * key record it is about) and the key service that opens a conversation for a new device key.
 * They are kept in memory.
 */
public final class Keyring {
    public final ContactStore store = new ContactStore(null);
    public final KeyService service = new KeyService();
    private final Set<String> confirmed = new LinkedHashSet<>();
    private final Set<String> acknowledged = new LinkedHashSet<>();
    private final ArrayList pending = new ArrayList();
    private boolean loaded;

    public final synchronized void ensureLoaded() {
        loaded = true;
    }

    /** The record was seen: its device key no longer counts as new. */
    public final synchronized void acknowledge(KeyRecord record) {
        acknowledged.add(Fingerprints.of(record.deviceKey().bytes()));
    }

    public final synchronized Set<String> confirmedFingerprints() {
        return new LinkedHashSet<>(confirmed);
    }

    /** Pending confirmations, oldest first: ValuePair(conversation id, KeyRecord). */
    public final synchronized ArrayList pendingConfirmations() {
        return new ArrayList(pending);
    }

    public final synchronized void addPending(String conversationId, KeyRecord record) {
        pending.add(new ValuePair(conversationId, record));
    }

    /** The device key was confirmed; its pending confirmations end. */
    public final synchronized void confirm(KeyRecord record) {
        confirmed.add(Fingerprints.of(record.deviceKey().bytes()));
        for (java.util.Iterator it = pending.iterator(); it.hasNext(); ) {
            if (((ValuePair) it.next()).second == record) {
                it.remove();
            }
        }
    }
}
