package unnamed;

/** The end-of-read event: a document read that was cancelled, reported to the handler as the end signal. */
public final class EndMarker extends ReadEvent {
    public static final EndMarker INSTANCE = new EndMarker();

    private EndMarker() {
    }
}
