package unnamed;

/**
 * The evidence a meeting session's bootstrap exchange has committed so far: null until the first
 * commit, then the latest one. get and current read the same value.
 */
public final class EvidenceSource {
    private volatile CommittedEvidence latest;

    public final CommittedEvidence get() {
        return latest;
    }

    public final CommittedEvidence current() {
        return latest;
    }

    public final void set(CommittedEvidence evidence) {
        latest = evidence;
    }
}
