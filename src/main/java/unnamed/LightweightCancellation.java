/*
 * A CancellationException that never records a stack trace, because fillInStackTrace never calls
 * the superclass. Kind 0 also sets Renderer.emptyStackTrace and prints only the
 * CancellationException class name.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class LightweightCancellation extends CancellationException {
   public final int kind;

   public LightweightCancellation(int kind) {
      super();
      this.kind = kind;
   }

   @Override
   public final Throwable fillInStackTrace() {
      switch (this.kind) {
         case 0:
            this.setStackTrace(Renderer.emptyStackTrace);
            return this;
         default:
            return this;
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 0:
            return CancellationException.class.getName();
         default:
            return super.toString();
      }
   }
}
