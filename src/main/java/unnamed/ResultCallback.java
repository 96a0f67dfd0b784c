/*
 * Base for callbacks whose subclasses write through a Channel4; complete settles the shared
 * OutboundPromise, with success when cause is null and failure otherwise.
 */
package unnamed;

public abstract class ResultCallback {
   public final OutboundPromise listener;

   public ResultCallback(OutboundPromise listener) {
      this.listener = listener;
   }

   public abstract void writeStream(Channel4 channel, int value);

   public void complete(Throwable cause) {
      OutboundPromise listener = this.listener;
      if (cause == null) {
         listener.setSuccess();
      } else {
         listener.setFailure(cause);
      }
   }
}
