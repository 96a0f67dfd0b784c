package unnamed;

/**
 * The stop flag of one background load the table screen started (kind 2: a document being opened
 * for the table). The load checks it before it hands anything back; cancel cannot be undone.
 */
public final class CancelSignal {
    public final int kind;
    private volatile boolean cancelled;

    public CancelSignal(int kind) {
        this.kind = kind;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }
}
