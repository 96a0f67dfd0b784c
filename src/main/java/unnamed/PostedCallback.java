package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Mode 10: hands a content load's outcome, on the main thread, to the newest ContentCallback
 * waiting in reference. A null result means nothing could be loaded.
 */
public final class PostedCallback implements Runnable {
    public final int mode;
    public final AtomicReference reference;
    public final SecureBuffer result;

    public PostedCallback(int mode, AtomicReference reference) {
        this(mode, reference, null);
    }

    public PostedCallback(int mode, AtomicReference reference, SecureBuffer result) {
        this.mode = mode;
        this.reference = reference;
        this.result = result;
    }

    @Override
    public final void run() {
        ((ContentCallback) this.reference.get()).onResult(this.result);
    }
}
