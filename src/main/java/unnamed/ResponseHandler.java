/*
 * A completion listener whose handlerId picks the reaction. Id 0 reports a session's success or
 * failure to the owning PooledChannelHolder, and any other id settles an OutboundPromise. The
 * attachment's type follows the id: a Session for 0, an OutboundPromise otherwise.
 */
package unnamed;

public final class ResponseHandler implements RemovableListener {
   public final int handlerId;
   public final PooledChannelHolder owner;
   public final Channel4 channel;
   public final Object attachment;

   public ResponseHandler(PooledChannelHolder owner, Channel4 channel, Object attachment, int handlerId) {
      this.handlerId = handlerId;
      this.owner = owner;
      this.channel = channel;
      this.attachment = attachment;
   }

   @Override
   public final void onComplete(ResultFuture fut) {
      int handlerId = this.handlerId;
      Channel4 channel = this.channel;
      PooledChannelHolder owner = this.owner;
      Object attachment = this.attachment;
      switch (handlerId) {
         case 0: {
            EventHandle future = (EventHandle)fut;
            Session session = (Session)attachment;
            if (future.isSuccess()) {
               owner.onSuccess(session, future);
            } else {
               owner.onFailure(channel, true, future.cause(), null);
            }
            break;
         }
         default: {
            ResultFuture future = (EventHandle)fut;
            OutboundPromise promise = (OutboundPromise)attachment;
            if (future.isSuccess()) {
               try {
                  // The delegate handler is optional. When it is present, the channel must also be
                  // a Connection3 for the cast to succeed.
                  DelegatingHandler handler = owner.delegateHandler;
                  if (handler != null) {
                     handler.onStart((Connection3)channel);
                  }
               } catch (Throwable error) {
                  // A throw from onStart fails the promise and returns early, so setSuccess is
                  // never reached.
                  promise.setFailure(error);
                  return;
               }

               promise.setSuccess();
            } else {
               promise.setFailure(future.cause());
            }
         }
      }

   }
}
