/*
 * An immutable four-part value whose equals, hashCode and toString all cover the four parts in
 * declaration order.
 */
package unnamed;

public final class NotificationExport {
    public final TaskSupplier ticket;
    public final TransportAction offer;
    public final TaskSupplier beforeMutation;
    public final RelayTask scopedOffer;

    public NotificationExport(TaskSupplier ticket, TransportAction taskSupplier, TaskSupplier relayTask, RelayTask offer) {
        this.ticket = ticket;
        this.offer = taskSupplier;
        this.beforeMutation = relayTask;
        this.scopedOffer = offer;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof NotificationExport)) {
            return false;
        }
        NotificationExport other = (NotificationExport)object;
        // A null part throws NullPointerException here and in hashCode.
        if (!this.ticket.equals(other.ticket)) return false;
        // offer is matched by reference, not equals(). Two exports holding equal but distinct
        // actions are therefore unequal, and identical actions still give equal hash codes.
        if (this.offer != (other.offer)) return false;
        if (!this.beforeMutation.equals(other.beforeMutation)) return false;
        if (this.scopedOffer.equals(other.scopedOffer)) return true;
        return false;
    }

    @Override
    public final int hashCode() {
        int n = this.ticket.hashCode();
        int n2 = this.offer.hashCode();
        int n3 = this.beforeMutation.hashCode();
        int n4 = this.scopedOffer.hashCode();
        // A fold with multiplier 31. With part hashes 1, 2, 3 and 4: (1*31+2)=33, then
        // 33*31+3=1026, then 1026*31+4=31810.
        return n4 + (n3 + (n2 + n * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "NotificationExport(ticket=" + this.ticket + ", offer=" + this.offer + ", beforeMutation=" + this.beforeMutation + ", scopedOffer=" + this.scopedOffer + ")";
    }
}
