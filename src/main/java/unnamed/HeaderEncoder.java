/*
 * Wraps an HpackBlockEncoder so that any failure while encoding a header block leaves as a
 * HintedException, and close does nothing.
 */
package unnamed;

import java.io.Closeable;

public final class HeaderEncoder implements Closeable {
   public final HpackBlockEncoder encoder;

   public HeaderEncoder(HpackBlockEncoder encoder) {
      this.encoder = encoder;
   }

   public final void encodeHeaders(int id, AbstractByteBuf headerBlock, TextSource headers) {
      try {
         this.encoder.encode(id, headerBlock, headers);
      } catch (Throwable ex) {
         // A HintedException passes through unchanged; any other Throwable, errors included, is
         // wrapped as a COMPRESSION_ERROR carrying its message and cause.
         if (ex instanceof HintedException) {
            throw rethrow(ex);
         }
         throw rethrow(HintedException.ofCause(ErrorDetails.COMPRESSION_ERROR, ex, "Failed encoding headers block: %s", new Object[]{ex.getMessage()}));
      }
   }

   @Override
   public final void close() {
   }

   // Throws a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
