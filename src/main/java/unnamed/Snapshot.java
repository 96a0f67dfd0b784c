/*
 * Immutable value holding a revision, a generation and an online flag. equals and hashCode both
 * use all three fields, and toString prints them.
 */
package unnamed;

public final class Snapshot {
   public final long generation;
   public final boolean online;
   public final long revision;

   public Snapshot(long revision, long generation, boolean online) {
      this.revision = revision;
      this.generation = generation;
      this.online = online;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof Snapshot)) {
         return false;
      } else {
         Snapshot other = (Snapshot)o;
         if (this.revision != other.revision) {
            return false;
         } else {
            return this.generation != other.generation ? false : this.online == other.online;
         }
      }
   }

   @Override
   public int hashCode() {
      // The revision's hash is multiplied by 31 and combined with the generation by HashUtil, then
      // the online flag's hash is added. Equal snapshots therefore always give equal hashes.
      int hash = HashUtil.hashLong(Long.hashCode(this.revision) * 31, 31, this.generation);
      return Boolean.hashCode(this.online) + hash;
   }

   @Override
   public String toString() {
      return "Snapshot(revision=" + this.revision + ", generation=" + this.generation + ", online=" + this.online + ")";
   }
}
