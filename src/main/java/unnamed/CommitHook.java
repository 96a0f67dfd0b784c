package unnamed;

/**
 * Runs once every check of a trust-store update has passed, just before the update is committed.
 */
public interface CommitHook {
    void beforeCommit();
}
