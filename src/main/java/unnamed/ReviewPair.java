package unnamed;

/**
 * A write grant together with the return proposal opened against it.
 */
public final class ReviewPair {
    public final RecoveryWriteGrantEntry grant;
    public final RecoveryReturnProposal proposal;

    public ReviewPair(RecoveryWriteGrantEntry grant, RecoveryReturnProposal proposal) {
        this.grant = grant;
        this.proposal = proposal;
    }

    /** The proposal as the counterpart's holder, opened again from its payload against the grant. */
    public final SessionKeyHolder counterpart() {
        return new SessionKeyHolder(grant, proposal);
    }
}
