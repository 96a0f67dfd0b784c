package unnamed;

/**
 * One QR scan run on the import screen. It starts STARTING, moves to SCANNING once frames arrive,
 * and ends exactly once: the first result, cancel or failure sets ENDED and calls onEnded; later
 * calls change nothing. The screen may also end it directly by setting ENDED and calling onEnded.
 */
public final class ScanSession {
    public volatile ScanState state = ScanState.STARTING;
    public final ScanCallbacks callbacks;

    public ScanSession(ScanCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Frames are arriving; ignored once the session ended. */
    public final synchronized void markScanning() {
        if (state == ScanState.STARTING) {
            state = ScanState.SCANNING;
        }
    }

    /** Hands a decoded code to the screen and ends the session; ignored once it ended. */
    public final void deliver(String text) {
        synchronized (this) {
            if (state == ScanState.ENDED) {
                return;
            }
            state = ScanState.ENDED;
        }
        try {
            callbacks.onResult(text);
        } finally {
            callbacks.onEnded();
        }
    }

    /** Ends the session without a result; true if this call ended it. */
    public final boolean end() {
        synchronized (this) {
            if (state == ScanState.ENDED) {
                return false;
            }
            state = ScanState.ENDED;
        }
        callbacks.onEnded();
        return true;
    }

    public final boolean isActive() {
        return state != ScanState.ENDED;
    }
}
