/*
 * Immutable six-part key of owner, session, continuity, object id, revision and tier digest,
 * usable as a hash-map key. equals and hashCode cover all six fields in the same order. toString
 * lists them all, built with HashUtil helpers.
 */
package unnamed;

public final class AssemblyKey {
   public final String owner;
   public final String session;
   public final String continuity;
   public final String objectId;
   public final String revision;
   public final String tierDigest;

   public AssemblyKey(String owner, String session, String continuity, String objectId, String revision, String tierDigest) {
      this.owner = owner;
      this.session = session;
      this.continuity = continuity;
      this.objectId = objectId;
      this.revision = revision;
      this.tierDigest = tierDigest;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof AssemblyKey) {
            AssemblyKey key = (AssemblyKey)other;
            // The first five fields match through Objects2.equal, so a null on both sides counts
            // as equal. tierDigest is compared with equals, so it must be non-null on this key.
            if(Objects2.equal(this.owner, key.owner) && Objects2.equal(this.session, key.session) && Objects2.equal(this.continuity, key.continuity) && Objects2.equal(this.objectId, key.objectId) && Objects2.equal(this.revision, key.revision) && this.tierDigest.equals(key.tierDigest)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      String owner = this.owner;
      // owner and tierDigest are hashed by direct calls, so hashCode needs both to be non-null.
      // The other four fields go through HashUtil.hashString with multiplier 31, each step taking
      // the running hash.
      int ownerHash = owner.hashCode();
      int hash = 31 * ownerHash;
      hash = HashUtil.hashString(hash, 31, this.session);
      hash = HashUtil.hashString(hash, 31, this.continuity);
      hash = HashUtil.hashString(hash, 31, this.objectId);
      hash = HashUtil.hashString(hash, 31, this.revision);
      String tierDigest = this.tierDigest;
      // tierDigest's hash is added to the running hash left by the HashUtil steps.
      return tierDigest.hashCode() + hash;
   }

   public String toString() {
      StringBuilder builder = HashUtil.concatAll("AssemblyKey(owner=", this.owner, ", session=", this.session, ", continuity=");
      HashUtil.appendAllParts(builder, this.continuity, ", objectId=", this.objectId, ", revision=");
      builder.append(this.revision);
      builder.append(", tierDigest=");
      builder.append(this.tierDigest);
      builder.append(")");
      return builder.toString();
   }
}
