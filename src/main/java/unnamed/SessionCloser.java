/*
 * Completion callback that does nothing once the event handle has finished. Otherwise, mode 0
 * closes its protocol channel, and other modes close the channel if it is open or else flush its
 * pipeline.
 */
package unnamed;

public final class SessionCloser implements RelayDefaults {
   public final int captureMode;

   public SessionCloser(int captureMode) {
      this.captureMode = captureMode;
   }

   @Override
   public final void onComplete(ResultFuture future) {
      switch(this.captureMode) {
      case 0:
         // The future must be an EventHandle; any other type throws ClassCastException.
         EventHandle handle = (EventHandle)future;
         if(handle.finished()) {
            return;
         }

         handle.protocol().close();
         return;
      default:
         EventHandle event = (EventHandle)future;
         if(event.finished()) {
            return;
         }

         Channel channel = event.protocol();
         if(channel.open()) {
            channel.close();
            return;
         }

         channel.pipeline().flush();
      }
   }
}
