/*
 * Groups a sync session, an index, an owner, a timestamp and a label into one segment entry. The
 * constructor throws NullPointerException for a null owner before it sets any field.
 */
package unnamed;

public final class SegmentRecord {
   public final SyncSession origin;
   public final int index;
   public final SegmentOwner owner;
   public final long timestamp;
   public final String label;

   public SegmentRecord(SyncSession origin, int index, SegmentOwner owner, long timestamp, String label) {
      if (owner != null) {
         this.origin = origin;
         this.index = index;
         this.owner = owner;
         this.timestamp = timestamp;
         this.label = label;
      } else {
         throw new NullPointerException("owner is null");
      }
   }
}
