/*
 * Holds an immutable pair of low and high water marks for write buffering; DEFAULT is 32 KiB and
 * 64 KiB. The pair is validated only when the constructor is asked to.
 */
package unnamed;

public final class WriteBufferWaterMark {
   public static final WriteBufferWaterMark DEFAULT;
   public final int low;
   public final int high;

   static {
      // Built with validate false, so it skips the checks; its pair already meets them.
      DEFAULT = new WriteBufferWaterMark(32768, 65536, false);
   }

   public WriteBufferWaterMark(int low, int high, boolean validate) {
      // Checks run only when validate is true. Otherwise any pair is stored as given, even one
      // with high below low or with negative values.
      if (validate) {
         Checks.requireNonNegative(low, "low");
         if (high < low) {
            ErrorReporter.report(
               IntrinsicHelpers.concatWithInts(low, high, "write buffer's high water mark cannot be less than  low water mark (", "): ")
            );
            throw null;
         }
      }

      this.low = low;
      this.high = high;
   }

   /** The low water mark: the chunk a writer may always hand on once the channel is writable. */
   public int frameSize() {
      return this.low;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder(55);
      builder.append("WriteBufferWaterMark(low: ");
      builder.append(this.low);
      builder.append(", high: ");
      builder.append(this.high);
      builder.append(")");
      return builder.toString();
   }
}
