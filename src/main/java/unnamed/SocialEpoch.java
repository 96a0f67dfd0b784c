/*
 * Immutable pair of a generation number and an enabled flag, compared and hashed on both fields.
 */
package unnamed;

public final class SocialEpoch {
   public final long generation;
   public final boolean enabled;

   public SocialEpoch(long generation, boolean enabled) {
      this.generation = generation;
      this.enabled = enabled;
   }

   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof SocialEpoch) {
            SocialEpoch epoch = (SocialEpoch)other;
            if(this.generation == epoch.generation && this.enabled == epoch.enabled) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      long generation = this.generation;
      // Example: generation 5 with enabled true gives Long.hashCode(5) = 5, times 31 is 155, plus
      // Boolean.hashCode(true) = 1231, for 1386.
      int hash = Long.hashCode(generation) * 31;
      boolean enabled = this.enabled;
      return hash + Boolean.hashCode(enabled);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("SocialEpoch(generation=");
      long generation = this.generation;
      builder.append(generation);
      builder.append(", enabled=");
      boolean enabled = this.enabled;
      builder.append(enabled);
      builder.append(")");
      return builder.toString();
   }
}
