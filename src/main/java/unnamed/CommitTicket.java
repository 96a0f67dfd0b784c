package unnamed;

/**
 * A share session's commit lease for one peer: it snapshots the peer's counter and registry
 * generation when taken, and ShareSession.commit accepts it only while it is still the peer's
 * current lease.
 */
public final class CommitTicket {
   public final Object owner;
   public final Object session;
   public final Object peer;
   public final long counter;
   public final long sequence;
   public final long issuedAt;
   public final boolean present;

   public CommitTicket(ShareSession owner, String session, String peer, long counter, long sequence, long issuedAt, boolean present) {
      this.owner = owner;
      this.session = session;
      this.peer = peer;
      this.counter = counter;
      this.sequence = sequence;
      this.issuedAt = issuedAt;
      this.present = present;
   }

   @Override
   public String toString() {
      return "CommitTicket(peer=" + this.peer + ", sequence=" + this.sequence + ')';
   }
}
