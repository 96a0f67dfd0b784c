/*
 * Holds a peer's presence as an immutable value: a session id, an expiry number, an optional
 * continuity string and a reservedCards flag. equals, hashCode and toString all use these four
 * fields, so two instances with equal fields compare equal and hash alike.
 */
package unnamed;

public final class PeerPresence {
   public final String session;
   public final long expires;
   public final String continuity;
   public final boolean reservedCards;

   public PeerPresence(String session, long expires, String continuity, boolean reservedCards) {
      // session must not be null, since getClass throws NullPointerException on null; continuity
      // may be null.
      session.getClass();
      this.session = session;
      this.expires = expires;
      this.continuity = continuity;
      this.reservedCards = reservedCards;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PeerPresence)) {
         return false;
      } else {
         PeerPresence presence = (PeerPresence) other;
         // The fields are compared in order, session, expires, continuity, reservedCards, and the
         // first difference returns false; two null continuity values count as equal.
         if (!Objects2.equal(this.session, presence.session)) {
            return false;
         } else if (this.expires != presence.expires) {
            return false;
         } else if (!Objects2.equal(this.continuity, presence.continuity)) {
            return false;
         } else {
            return this.reservedCards == presence.reservedCards;
         }
      }
   }

   @Override
   public int hashCode() {
      // Builds the hash over session, expires, continuity and reservedCards with a factor of 31 at
      // each step; a null continuity counts as 0.
      int hash = HashUtil.hashLong(this.session.hashCode() * 31, 31, this.expires);
      String continuity = this.continuity;
      int continuityHash;
      if (continuity == null) {
         continuityHash = 0;
      } else {
         continuityHash = continuity.hashCode();
      }

      return (hash + continuityHash) * 31 + Boolean.hashCode(this.reservedCards);
   }

   @Override
   public String toString() {
      String session = this.session;
      long expires = this.expires;
      String continuity = this.continuity;
      boolean reservedCards = this.reservedCards;
      StringBuilder builder = new StringBuilder();
      builder.append("PeerPresence(");
      builder.append("session=");
      builder.append(session);
      builder.append(", ");
      builder.append("expires=");
      builder.append(expires);
      builder.append(", ");
      builder.append("continuity=");
      builder.append(continuity);
      builder.append(", ");
      builder.append("reservedCards=");
      builder.append(reservedCards);
      builder.append(")");
      return builder.toString();
   }
}
