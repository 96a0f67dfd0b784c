package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands the content of one of your things on the table, opened off the main thread (BackgroundTask
 * kind 1), to the newest ContentCallback waiting in reference; null when it could not be opened.
 * The load stops counting as running for key first, so a later request opens it again.
 */
public final class TableOpenedPost implements Runnable {
    public final TableController controller;
    public final String key;
    public final AtomicReference reference;
    public final long generation;
    public final SecureBuffer document;

    public TableOpenedPost(TableController controller, String key, AtomicReference reference, long generation,
            SecureBuffer document) {
        this.controller = controller;
        this.key = key;
        this.reference = reference;
        this.generation = generation;
        this.document = document;
    }

    @Override
    public final void run() {
        // The two-argument remove leaves a newer registration for the key alone.
        this.controller.pendingCallbacks.remove(this.key, this.reference);
        ((ContentCallback) this.reference.get()).onResult(this.document);
    }
}
