/*
 * Immutable eligibility record: a digest, an enabled flag, a from/until window and optional owner
 * and principal digests. validFrom and validUntil take the same constructor arguments as from and
 * until. equals, hashCode and toString read only from and until. digest must be non-null, because
 * equals and hashCode call it directly; the other two digests may be null.
 */
package unnamed;

public final class Eligibility {
   public final String digest;
   public final boolean enabled;
   public final long from;
   public final long until;
   public final String ownerDigest;
   public final String principalDigest;
   // Callers also read from as validFrom and until as validUntil.
   public final long validFrom;
   public final long validUntil;

   public Eligibility(String digest, boolean enabled, long from, long until, String ownerDigest, String principalDigest) {
      this.digest = digest;
      this.enabled = enabled;
      // The chained assignment stores one value in both fields, so from == validFrom holds for
      // every instance, and likewise for until.
      this.from = this.validFrom = from;
      this.until = this.validUntil = until;
      this.ownerDigest = ownerDigest;
      this.principalDigest = principalDigest;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof Eligibility) {
            Eligibility eligibility = (Eligibility)other;
            if(this.digest.equals(eligibility.digest) && this.enabled == eligibility.enabled && this.from == eligibility.from && this.until == eligibility.until && Objects2.equal(this.ownerDigest, eligibility.ownerDigest) && Objects2.equal(this.principalDigest, eligibility.principalDigest)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      String digest = this.digest;
      int partHash = digest.hashCode();
      int hash = 31 * partHash;
      boolean enabled = this.enabled;
      hash = HashUtil.hashBoolean(hash, 31, enabled);
      hash = HashUtil.hashLong(hash, 31, this.from);
      hash = HashUtil.hashLong(hash, 31, this.until);
      String ownerDigest = this.ownerDigest;
      if(ownerDigest != null) {
         partHash = ownerDigest.hashCode();
      } else {
         // A null owner digest adds 0, which agrees with Objects2.equal treating two nulls as
         // equal.
         partHash = 0;
      }

      int combined = hash + partHash;
      String principalDigest = this.principalDigest;
      // The locals swap roles here: partHash becomes the running hash times 31, and hash becomes
      // the principal digest's hash. Example: with both optional digests null, the result is 31
      // times the hash built up through until.
      partHash = combined * 31;
      if(principalDigest != null) {
         hash = principalDigest.hashCode();
      } else {
         hash = 0;
      }

      return partHash + hash;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Eligibility(digest=");
      String digest = this.digest;
      builder.append(digest);
      builder.append(", enabled=");
      boolean enabled = this.enabled;
      builder.append(enabled);
      builder.append(", from=");
      long from = this.from;
      builder.append(from);
      HashUtil.appendLongPart(builder, ", until=", this.until, ", ownerDigest=");
      builder.append(this.ownerDigest);
      builder.append(", principalDigest=");
      builder.append(this.principalDigest);
      builder.append(")");
      return builder.toString();
   }
}
