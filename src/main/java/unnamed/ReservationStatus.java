/*
 * Gives each of six reservation statuses a fixed wire code from 2 to 7.
 */
package unnamed;

public enum ReservationStatus {
   RESERVE(2),
   DECLINE(3),
   CANCEL(4),
   READY(5),
   FENCED(6),
   PREPARED(7);

   public final int wireCode;

   private ReservationStatus(int code) {
      this.wireCode = code;
   }
}
