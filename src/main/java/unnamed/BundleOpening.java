package unnamed;

/** The outcome of opening a meeting bundle: the opened bundle and when it was opened. */
public final class BundleOpening {
    public final OpenedBundle bundle;
    public final long openedAt;

    public BundleOpening(OpenedBundle bundle, long openedAt) {
        this.bundle = bundle;
        this.openedAt = openedAt;
    }
}
