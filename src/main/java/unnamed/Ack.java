/*
 * An immutable event value that holds a ticket, a digest and an instance string. Equality and
 * hashing use all three fields, so two acks match only when each field matches.
 */
package unnamed;

public final class Ack implements Event2 {
    public final Key5 ticket;
    public final String digest;
    public final String instance;

    public Ack(Key5 ticket, String digest, String instance) {
        this.ticket = ticket;
        this.digest = digest;
        this.instance = instance;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Ack) {
                Ack ack = (Ack) obj;
                if (Compare.equal(this.ticket, ack.ticket) && this.digest.equals(ack.digest) && this.instance.equals(ack.instance)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The ticket hash is scaled by 31, the digest is folded in through Helpers.hashStep, and
        // the instance hash is added last.
        int hash = Helpers.hashStep(this.ticket.hashCode() * 31, 31, this.digest);
        return this.instance.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return StringSupport.appendEnd(new StringBuilder("Ack(ticket=").append(this.ticket).append(", digest=").append(this.digest).append(", instance="),
                this.instance, ")");
    }
}
