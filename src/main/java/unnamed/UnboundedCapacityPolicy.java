/*
 * Capacity policy with no bound. It reports -1 as the empty slot, returns values unchanged, gives
 * 2147483647 as the window whatever its inputs, and takes lengths straight from the array.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class UnboundedCapacityPolicy extends CapacityPolicy {
   public UnboundedCapacityPolicy(int size) {
      super(size);
   }

   @Override
   public final int emptySlot() {
      return -1;
   }

   @Override
   public final long normalize(long value) {
      return value;
   }

   @Override
   public final long maxWindow(long value, long other) {
      return 2147483647L;
   }

   @Override
   public final int lengthOf(AtomicReferenceArray array) {
      return array.length();
   }
}
