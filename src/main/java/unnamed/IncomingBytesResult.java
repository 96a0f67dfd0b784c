package unnamed;

/** Rendered pages, taken at most once from ref. */
public final class IncomingBytesResult extends IncomingResult {
    public final PendingBytes ref;

    public IncomingBytesResult(PendingBytes ref) {
        this.ref = ref;
    }
}
