package unnamed;

import java.util.List;

/**
 * Whether social proposals may be made on the tables of the proposal engine (tables): open while
 * it is not closed or paused and enabled says so. A member of a table revision may make a social
 * proposal there; other proposals only while the revision is open for this person. policy is the
 * rule set the proposals' values pass.
 */
public final class SocialProposalGate {
    public final SocialState tables;
    public final Task enabled;
    public final RuleSet policy;
    public volatile boolean closed;
    public volatile boolean paused;

    public SocialProposalGate(SocialState tables, Task enabled, RuleSet policy) {
        this.tables = tables;
        this.enabled = enabled;
        this.policy = policy;
    }

    /** Whether this person is one of the members of the record's table revision. */
    public final boolean isMember(RecordEntry record) {
        return SocialState.memberIds(record.controller).contains(this.tables.selfId());
    }

    /** Whether the record's table revision is open (ACTIVE) for this person. */
    public final boolean canPropose(RecordEntry record) {
        return this.tables.statusOf(record.controller) == CircleState.ACTIVE;
    }

    /** The record's table revision as it stands for this person. */
    public final SocialTableSnapshot snapshot(RecordEntry record) {
        Controller proposal = record.controller;
        CircleState state = this.tables.statusOf(proposal);
        List signed;
        synchronized (this.tables) {
            signed = (List) this.tables.approvals.get(SocialState.keyOf(proposal));
        }
        return new SocialTableSnapshot((String) proposal.header.circle, proposal.header.rosterId, proposal.name,
                proposal.anchor.accountId, proposal.members, state, signed != null ? signed.size() : 0, proposal.members.size(),
                proposal.aliases, proposal.digest, RelayProtocol2.isTerminalState(state), proposal.relayOwner);
    }
}
