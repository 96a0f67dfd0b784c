/*
 * Records one pending supervisor setup: a revision, an account, a recovery ticket, and a flag for
 * whether it has been verified. Equality and hashing cover all four fields.
 */
package unnamed;

/** Pending supervisor setup state. */
public final class SupervisorPending
{
    public final long revision;
    public final String account;
    public final RecoveryTicket ticket;
    /**
     * The only mutable field, and it starts as false. Because it takes part in equals and
     * hashCode, setting it changes both results.
     */
    public boolean verified;

    public SupervisorPending(long revision, String account, RecoveryTicket ticket)
    {
        this.revision = revision;
        this.account = account;
        this.ticket = ticket;
        verified = false;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof SupervisorPending)) return false;
        SupervisorPending that = (SupervisorPending) other;
        // The ticket is compared by identity, while the account is compared with equals.
        return revision == that.revision && account.equals(that.account) && ticket == that.ticket && verified == that.verified;
    }

    @Override
    public int hashCode()
    {
        int result = HashUtil.hashString(Long.hashCode(revision) * 31, 31, account);
        result = 31 * (result + ticket.hashCode());
        result = result + Boolean.hashCode(verified);
        return result;
    }

    @Override
    public String toString()
    {
        // The text includes the account and the ticket as they are.
        return "SupervisorPending(revision=" + revision + ", account=" + account
                + ", ticket=" + ticket + ", verified=" + verified + ")";
    }
}
