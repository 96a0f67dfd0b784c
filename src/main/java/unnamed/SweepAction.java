package unnamed;

import java.util.Arrays;

/**
 * Handles one message read from a queued recovery inbox, picked by mode. 6: a message in an inbox
 * this account granted is the peer's return proposal, opened against the grant; it starts the
 * exchange on this side. 10: a message in the return inbox of one of our own origins is the peer's
 * answer; it is marked answered and the proposer's exchange starts with the stored proposal.
 */
public final class SweepAction implements Transform {
    public final InboxSweeper sweeper;
    public final String id;
    public final RecoveryWriteGrantEntry grant;
    public final int mode;

    public SweepAction(InboxSweeper sweeper, String id, RecoveryWriteGrantEntry grant, int mode) {
        this.sweeper = sweeper;
        this.id = id;
        this.grant = grant;
        this.mode = mode;
    }

    public SweepAction(InboxSweeper sweeper, String originId, int mode) {
        this(sweeper, originId, null, mode);
    }

    @Override
    public final Object apply(Object payload) {
        switch (mode) {
            case 6: {
                RecoveryReturnProposal proposal = RecoveryReturnCodec.openRecoveryReturn(grant, (byte[]) payload);
                sweeper.start(id, false, id, new ReviewPair(grant, proposal));
                return Unit.INSTANCE;
            }
            case 10: {
                RecoveryStore.storeBytes(sweeper.store, "answered-" + id, new byte[]{1});
                RecoveryWriteGrantEntry origin = sweeper.ledger.loadOrigin(id);
                byte[] proposalBytes = sweeper.store.readEntry("return-proposal-" + id);
                if (proposalBytes != null) {
                    try {
                        sweeper.start(id, true, id,
                                new ReviewPair(origin, RecoveryReturnCodec.openRecoveryReturn(origin, proposalBytes)));
                    } finally {
                        Arrays.fill(proposalBytes, (byte) 0);
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("No sweep action for mode " + mode);
        }
    }
}
