package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Mode 1: opens the content of one of your own things on the table (key "owner:id") from the live
 * table it was queued under, off the main thread, then hands it to the waiting callback. Work queued
 * under an older generation, table or session ends with a null result.
 */
public final class ItemContentLoad implements Runnable {
    public final int mode;
    public final TableController service;
    public final LiveTableHandle table;
    public final long generation;
    public final AppSession session;
    public final String key;
    public final AtomicReference reference;
    public final String itemId;

    public ItemContentLoad(TableController service, LiveTableHandle table, long generation, AppSession session, String key,
            AtomicReference reference, String itemId, int mode) {
        this.mode = mode;
        this.service = service;
        this.table = table;
        this.generation = generation;
        this.session = session;
        this.key = key;
        this.reference = reference;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        TableController service = this.service;
        SecureBuffer content = null;
        try {
            if (service.session == this.session) {
                content = (SecureBuffer) new DeferredAction3(this.generation, service, this.table, this.key, this.reference,
                        this.itemId).execute();
            }
        } catch (RuntimeException e) {
            content = null;
        } finally {
            // Only this load's own registration is dropped; a newer one for the key stays.
            service.pendingCallbacks.remove(this.key, this.reference);
        }
        service.mainHandler.post(new PostedCallback(10, this.reference, content));
    }
}
