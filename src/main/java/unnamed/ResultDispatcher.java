/*
 * Deferred task that hands one result to the relay client of every lane in the session's
 * NotifyRouter, and does nothing unless the session is attached. Kind 0 marks the router
 * published, publishes to each client, then runs the drain trigger and notifies the session; any
 * other kind records the result as clientData and broadcasts it.
 */
package unnamed;

import java.util.List;

public final class ResultDispatcher implements Task {
   // 0 publishes the result to every relay client, anything else broadcasts it.
   public final int kind;
   public final AppSession owner;
   public final Object result;

   public ResultDispatcher(AppSession owner, Object result, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.result = result;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            {
               AppSession session = this.owner;
               Object data = this.result;
               if (session.isAttached()) {
                  NotifyRouter registry = session.registry;
                  if (registry != null) {
                     registry.published = true;
                     for (Lane group : (List<Lane>) registry.sessionList) {
                        // A failing client is skipped, so the remaining lanes still get the
                        // result.
                        try {
                           DraraNexRelayClient client = group.relay;
                           if (client != null) {
                              client.publish(data);
                           }
                        } catch (Throwable e) {}
                     }
                     registry.drainTrigger.get();
                  }
                  // Called whenever the session is attached, even when it has no router.
                  session.onPublished();
               }
               return Unit.INSTANCE;
            }
         default:
            {
               AppSession session = this.owner;
               Object data = this.result;
               if (session.isAttached()) {
                  NotifyRouter registry = session.registry;
                  if (registry != null) {
                     // Stored before broadcasting, so the router holds the latest result even if
                     // every client fails.
                     registry.clientData = data;
                     for (Lane group : (List<Lane>) registry.sessionList) {
                        try {
                           DraraNexRelayClient client = group.relay;
                           if (client != null) {
                              client.broadcast(data);
                           }
                        } catch (Throwable e) {}
                     }
                  }
               }
               return Unit.INSTANCE;
            }
      }
   }
}
