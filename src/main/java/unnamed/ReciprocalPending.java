/*
 * Holds one pending reciprocal request: a fixed revision, account, ticket, phase and request id,
 * plus a basis that starts null and may be set later. equals and hashCode include basis, so
 * changing it changes both. An instance stored as a hash key must keep basis unchanged while
 * stored.
 */
package unnamed;

import java.util.Arrays;

public final class ReciprocalPending {
   public final long revision;
   public final String account;
   public final RecoveryTicket ticket;
   public final SessionKeyHolder phase;
   public final byte[] requestId;
   /**
    * Mutable and nullable, and it starts as null in the constructor.
    */
   public ProofBasis basis;

   public ReciprocalPending(long revision, String account, RecoveryTicket ticket, SessionKeyHolder phase, byte[] requestId) {
      this.revision = revision;
      this.account = account;
      this.ticket = ticket;
      this.phase = phase;
      this.requestId = requestId;
      this.basis = null;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ReciprocalPending) {
            ReciprocalPending pending = (ReciprocalPending)other;
            if (this.revision == pending.revision && this.account.equals(pending.account)) {
               // ticket and phase are compared by reference, and account with equals, so account
               // must be non-null.
               if (this.ticket != pending.ticket) {
                  return false;
               }

               if (this.phase != pending.phase) {
                  return false;
               }

               // Arrays.equals compares contents, so two separate arrays holding the same bytes
               // match. Two null bases also count as equal.
               if (Arrays.equals(this.requestId, pending.requestId) && Objects2.areEqual(this.basis, pending.basis)) {
                  return true;
               }

               return false;
            }

            return false;
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Folds the fields in the order equals checks them, starting from revision's Long.hashCode;
      // a null basis adds 0 at the end.
      int hash = HashUtil.hashString(Long.hashCode(this.revision) * 31, 31, this.account);
      hash = (hash + this.ticket.hashCode()) * 31;
      hash = (hash + this.phase.hashCode()) * 31;
      hash = HashUtil.hashBytes(this.requestId, hash, 31);
      ProofBasis basis = this.basis;
      return hash + (basis == null ? 0 : basis.hashCode());
   }

   @Override
   public final String toString() {
      String requestIdText = Arrays.toString(this.requestId);
      ProofBasis basis = this.basis;
      return "SupervisorReciprocalPending(revision=" + this.revision + ", account=" + this.account + ", ticket=" + this.ticket + ", phase=" + this.phase + ", requestId=" + requestIdText + ", basis=" + basis + ")";
   }
}
