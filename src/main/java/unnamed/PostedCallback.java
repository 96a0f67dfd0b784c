package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Mode 10: tells the newest ContentCallback waiting in reference, on the main thread, that its
 * content load could not start, with a null result.
 */
public final class PostedCallback implements Runnable {
    public final int mode;
    public final AtomicReference reference;

    public PostedCallback(int mode, AtomicReference reference) {
        this.mode = mode;
        this.reference = reference;
    }

    @Override
    public final void run() {
        ((ContentCallback) this.reference.get()).onResult(null);
    }
}
