/*
 * Value type for a signed bootstrap offer: the inviter, their identity digest and device, an offer
 * id, issue and expiry times and the signature bytes. equals, hashCode and toString cover all
 * seven fields. For equals, only the identity digest and device id may be null; the other object
 * fields are dereferenced directly.
 */
package unnamed;

import java.util.Arrays;

public final class BootstrapOffer {
   public final BootstrapIdentity inviter;
   public final HexDigest inviterIdentityDigest;
   public final String inviterDeviceId;
   public final String offerId;
   public final long issuedAt;
   public final long expiresAt;
   public final ImmutableBytes signature;

   public BootstrapOffer(String offerId, BootstrapIdentity inviter, HexDigest inviterIdentityDigest, String inviterDeviceId, long issuedAt, long expiresAt, ImmutableBytes signature) {
      this.inviter = inviter;
      this.inviterIdentityDigest = inviterIdentityDigest;
      this.inviterDeviceId = inviterDeviceId;
      this.offerId = offerId;
      this.issuedAt = issuedAt;
      this.expiresAt = expiresAt;
      this.signature = signature;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof BootstrapOffer) {
            BootstrapOffer offer = (BootstrapOffer)other;
            // issuedAt and expiresAt are compared exactly with ==, so offers that differ by one
            // unit in either time are unequal.
            if(this.offerId.equals(offer.offerId) && this.inviter.equals(offer.inviter) && Objects2.equal((Object)this.inviterIdentityDigest, (Object)offer.inviterIdentityDigest) && Objects2.equal(this.inviterDeviceId, offer.inviterDeviceId) && this.issuedAt == offer.issuedAt && this.expiresAt == offer.expiresAt && this.signature.equals(offer.signature)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      String offerId = this.offerId;
      int offerHash = offerId.hashCode();
      // Worked form: with an offerId hash h1 and an inviter hash h2, the running hash starts as 31
      // * (31 * h1 + h2) before the later fields are folded in.
      int hash = 31 * (offerHash * 31 + this.inviter.hashCode());
      // The hash reads inviterIdentityDigest.value when a digest is present; a missing digest hashes
      // like an empty string, as equals accepts it.
      hash = HashUtil.hashString(hash, 31, this.inviterIdentityDigest == null ? "" : this.inviterIdentityDigest.value);
      hash = HashUtil.hashString(hash, 31, this.inviterDeviceId);
      hash = HashUtil.hashLong(hash, 31, this.issuedAt);
      hash = HashUtil.hashLong(hash, 31, this.expiresAt);
      // The signature is hashed from its raw byte contents with Arrays.hashCode, so equal bytes in
      // separate arrays give the same hash. That value is summed with the running hash.
      return Arrays.hashCode(this.signature.bytes) + hash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("BootstrapOffer(offerId=");
      builder.append(this.offerId);
      builder.append(", inviter=");
      builder.append(this.inviter);
      builder.append(", inviterIdentityDigest=");
      builder.append(this.inviterIdentityDigest);
      builder.append(", inviterDeviceId=");
      builder.append(this.inviterDeviceId);
      builder.append(", issuedAt=");
      builder.append(this.issuedAt);
      // This one call is passed the expiresAt label, its value and the signature label, so only
      // the signature value follows it.
      HashUtil.appendLongPart(builder, ", expiresAt=", this.expiresAt, ", signature=");
      builder.append(this.signature);
      builder.append(")");
      return builder.toString();
   }
}
