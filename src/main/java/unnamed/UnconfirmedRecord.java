/*
 * Pairs a ReliableEvent with an outcome that may only be "REMOTE_UNCONFIRMED". The one-argument
 * constructor supplies that value, and equals, hashCode and toString cover both fields.
 */
package unnamed;

public final class UnconfirmedRecord {
   public final ReliableEvent event;
   public final String outcome;

   public UnconfirmedRecord(ReliableEvent event, String outcome) {
      this.event = event;
      this.outcome = outcome;
      // A null outcome throws NullPointerException here. Any other string is reported as
      // INVALID_OUTCOME, and if the report returns, throw null raises a NullPointerException.
      if (outcome.equals("REMOTE_UNCONFIRMED")) {
         return;
      }

      ErrorReporter.report("INVALID_OUTCOME", "Unconfirmed outcome must be REMOTE_UNCONFIRMED");
      throw null;
   }

   public UnconfirmedRecord(ReliableEvent event) {
      this(event, "REMOTE_UNCONFIRMED");
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof UnconfirmedRecord) {
            UnconfirmedRecord record = (UnconfirmedRecord)other;
            if (!Objects2.equal(this.event, record.event)) {
               return false;
            }

            if (!Objects2.equal(this.outcome, record.outcome)) {
               return false;
            }

            return true;
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Adds the outcome's hash to 31 times the event's hash, matching the two fields that equals
      // compares.
      return this.outcome.hashCode() + this.event.hashCode() * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("UnconfirmedRecord(event=");
      builder.append(this.event);
      builder.append(", outcome=");
      builder.append(this.outcome);
      builder.append(")");
      return builder.toString();
   }
}
