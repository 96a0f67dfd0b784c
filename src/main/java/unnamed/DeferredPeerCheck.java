package unnamed;

/**
 * The peer check before deferred evidence entries are replayed (mode 17): true while no peer has
 * been introduced for the evidence, so there is nothing to replay them against yet.
 */
public final class DeferredPeerCheck implements Task {
    public final SyncSession2 session;
    public final CommittedEvidence evidence;
    public final int mode;

    public DeferredPeerCheck(SyncSession2 session, CommittedEvidence evidence, int mode) {
        this.session = session;
        this.evidence = evidence;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(this.session.introductionFor(this.evidence) == null);
    }
}
