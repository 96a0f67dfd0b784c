/*
 * Describes a relay service setup step: the change kind, source account record, target entry and
 * their accompanying options, plus a ready flag that both constructors set to true. The short
 * constructor leaves label, timeout and invitation null and drops the owner binding when bit 64 of
 * defaults is set. toString shows only the action.
 */
package unnamed;

public final class RelayServiceSetupPlan {

    public final ChangeKind action;

    public final AccountRecord2 source;

    public final AccountEntry target;

    public final boolean forced;

    public final ProfileAction mode;

    public final WriterRevision options;

    public final RelayOwnerBinding extras;

    public final String label;

    public final Long timeoutMillis;

    public final RelayGuestInvitation context;

    /**
     * Set to true by construction; it is the only field that can change afterwards.
     */
    public boolean ready;

    public RelayServiceSetupPlan(ChangeKind changeKind, AccountRecord2 accountRecord2, AccountEntry accountEntry, boolean forced, ProfileAction profileAction, WriterRevision observer, RelayOwnerBinding relayOwnerBinding, int defaults) {
        // Only bit 64 of defaults is read. Defaults of 64 or 65 pass a null owner binding, while 0
        // keeps it.
        this(changeKind, accountRecord2, accountEntry, forced, profileAction, observer, (defaults & 64) != 0 ? null : relayOwnerBinding, (String) null, (Long) null, (RelayGuestInvitation) null);
    }

    public RelayServiceSetupPlan(ChangeKind changeKind, AccountRecord2 accountRecord2, AccountEntry accountEntry, boolean forced, ProfileAction profileAction, WriterRevision observer, RelayOwnerBinding relayOwnerBinding, String label, Long timeoutMillis, RelayGuestInvitation relayGuestInvitation) {
        this.action = changeKind;
        this.source = accountRecord2;
        this.target = accountEntry;
        this.forced = forced;
        this.mode = profileAction;
        this.options = observer;
        this.extras = relayOwnerBinding;
        this.label = label;
        this.timeoutMillis = timeoutMillis;
        this.context = relayGuestInvitation;
        this.ready = true;
    }

    public final String toString() {
        return "RelayServiceSetupPlan(action=" + this.action + ")";
    }
}
