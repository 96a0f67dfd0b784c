/*
 * Hands out one shared exception with an empty stack trace, but a fresh instance on each call
 * while RUNNING_UNDER_SUREFIRE is true.
 */
package unnamed;

public final class PreallocatedException extends LightweightException {
   public static final PreallocatedException PREALLOCATED = new PreallocatedException();

   static {
      PREALLOCATED.setStackTrace(EMPTY_STACK_TRACE);
   }

   public static PreallocatedException getInstance() {
      return (PreallocatedException)(RUNNING_UNDER_SUREFIRE ? new PreallocatedException() : PREALLOCATED);
   }
}
