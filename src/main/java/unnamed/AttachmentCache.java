package unnamed;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The table service's cache of return-route proofs for retired inboxes, keyed by inbox id and
 * subject (KeyFormat.join). A key stays pending until the sync pass has tried its proof; persist
 * then drops the proofs whose keys are no longer pending. Held in TableController.attachments.
 */
public final class AttachmentCache {
    public final Map<String, Candidate> candidates = new ConcurrentHashMap<>();
    public final Set<String> pendingKeys = ConcurrentHashMap.newKeySet();

    /** The pending proof of the inbox [itemId] for [subject], or null. */
    public final Candidate fetch(String itemId, String subject) {
        String key = KeyFormat.join(itemId, subject);
        return this.pendingKeys.contains(key) ? this.candidates.get(key) : null;
    }

    public final void persist() {
        this.candidates.keySet().retainAll(this.pendingKeys);
    }
}
