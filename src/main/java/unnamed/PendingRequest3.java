/*
 * Tracks one queued opening request. The lease and completion future are fixed, while session,
 * handle, future and state stay mutable, with state starting at QUEUED.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class PendingRequest3 {
   public final RelayOpeningLease request;
   public final CompletableFuture completion;
   public ScheduledTask session;
   public ReflectiveAction handle;
   public CompletableFuture future;
   public OpeningState state;

   public PendingRequest3(RelayOpeningLease request, CompletableFuture completion) {
      this.request = request;
      this.completion = completion;
      this.state = OpeningState.QUEUED;
   }
}
