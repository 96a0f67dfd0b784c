/*
 * Serves as two callbacks in one class, chosen by kind. Kind 0 handles the result of opening a
 * RelayConnection. On error it fails the session with "OPEN". Otherwise, under the session lock,
 * it either discards the connection when the session is no longer current or stores it as the
 * relay. It then schedules the RENDEZVOUS task. Any other kind sends the input bytes, with the
 * given cancellation Task, to the stored relay and returns its future.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class RendezvousHandler implements PairFunction {
   public final int kind;
   public final TunnelSession session;

   public RendezvousHandler(TunnelSession session, int kind) {
      this.kind = kind;
      this.session = session;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      int kind = this.kind;
      CompletableFuture future = null;
      switch (kind) {
         case 0: {
            Unit done = Unit.INSTANCE;
            TunnelSession session = this.session;
            RelayConnection connection = (RelayConnection) first;
            Throwable error = (Throwable) second;
            if (error != null) {
               session.fail("OPEN", error);
            } else {
               // Checking isCurrent and storing the relay under one lock keeps a stale session
               // from taking the connection. The scheduling call comes after the lock is released.
               synchronized (session.lock) {
                  if (!session.isCurrent()) {
                     connection.close();
                     session.shutdown(null);
                     return done;
                  }
                  session.relay = connection;
               }
               session.executeOn(session.executor, "RENDEZVOUS", new RelayCall(2, connection),
                     new TunnelTask(session, connection, 0));
            }
            return done;
         }
         default: {
            TunnelSession session = this.session;
            byte[] input = (byte[]) first;
            Task cancellation = (Task) second;
            // The relay is read once into a local. If no relay has been stored yet, this branch
            // throws IllegalStateException instead of submitting.
            RelayConnection relay = session.relay;
            if (relay != null) {
               future = relay.submit(cancellation, input);
            } else {
               ThrowHelpers.throwIllegalState("Required value was null.");
            }
            return future;
         }
      }
   }
}
