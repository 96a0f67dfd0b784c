/*
 * Pairs an Attempt with the time it failed, with value-style equals, hashCode and toString.
 */
package unnamed;

public final class PendingAttempt {
   public final Attempt attempt;
   public final long failedAt;

   public PendingAttempt(Attempt attempt, long failedAt) {
      this.attempt = attempt;
      this.failedAt = failedAt;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Pending(attempt=");
      builder.append(this.attempt);
      builder.append(", failedAt=");
      builder.append(this.failedAt);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public int hashCode() {
      // Combines the attempt's hash and failedAt's hash with the usual 31 multiplier.
      return this.attempt.hashCode() * 31 + Long.hashCode(this.failedAt);
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PendingAttempt) {
            PendingAttempt pending = (PendingAttempt)other;
            // The attempt is compared by reference, not with equals. Two distinct but equal
            // Attempt objects therefore make unequal PendingAttempts.
            if (this.attempt == pending.attempt && this.failedAt == pending.failedAt) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }
}
