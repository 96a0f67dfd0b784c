/*
 * Relay helpers: an unsigned 64-bit addition that fails on overflow, and a check that a service id
 * is 1 to 63 ASCII letters, digits, dots, underscores or hyphens.
 */
package unnamed;

public abstract class RelayUtils {
   public static final RegexPattern SERVICE_ID_PATTERN;

   static {
      SERVICE_ID_PATTERN = new RegexPattern("^[A-Za-z0-9._-]{1,63}$");
   }

   public static final long addU64(long current, long delta) {
      try {
         long sum = delta + current;
         // An unsigned sum that wrapped is smaller than current. For example, current −1 (2^64 − 1
         // unsigned) plus delta 1 gives 0, which throws ProtocolException3.
         if (Long.compareUnsigned(sum, current) >= 0) {
            return sum;
         } else {
            throw new ProtocolException3(RelayFailure2.UNTRUSTED_RESPONSE, "u64 addition overflow");
         }
      } catch (Throwable thrown) {
         // The catch passes every throwable on unchanged, so the caller receives the protocol
         // exception as it was thrown.
         throw sneakyThrow(thrown);
      }
   }

   public static final void validateServiceId(String value) {
      if (SERVICE_ID_PATTERN.matches(value)) {
         for (int i = 0; i < value.length(); ++i) {
            char it = value.charAt(i);
            // A char above 127 fails the same requirement as a pattern mismatch.
            if (it > 127) {
               ErrorReporter.requireFailed("serviceId is outside the closed relay-service ASCII schema");
               return;
            }
         }

      } else {
         ErrorReporter.requireFailed("serviceId is outside the closed relay-service ASCII schema");
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
