package unnamed;

/** What a QR scan session tells its screen. */
public interface ScanCallbacks {
    /** A code was read; the session ends right after. */
    void onResult(String text);

    /** The session ended, whether by a result, a cancel or an error. Called at most once. */
    void onEnded();
}
