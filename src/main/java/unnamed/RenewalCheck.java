package unnamed;

/**
 * What a contact renewal check found: the pinned contact (null when none is known), the commit
 * state of the renewal, and whether the renewal is safe to accept.
 */
public final class RenewalCheck {
    public final AccountContactPin contact;
    public final CommitState commitState;
    public final boolean safe;

    public RenewalCheck(AccountContactPin contact, CommitState commitState, boolean safe) {
        this.contact = contact;
        this.commitState = commitState;
        this.safe = safe;
    }
}
