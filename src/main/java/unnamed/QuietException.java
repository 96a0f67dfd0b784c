package unnamed;

/**
 * Skips the stack walk, which makes this cheap to throw often.
 */
public final class QuietException extends HintedException2 {
   // No stack trace is captured for this exception
   @Override
   public final Throwable fillInStackTrace() {
      return this;
   }
}
