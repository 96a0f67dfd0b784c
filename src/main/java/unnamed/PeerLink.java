/*
 * Tracks the link to one peer for a SecureCoordinator. isActive counts the link as usable only
 * while the coordinator is running and admitting, this link is open, and the coordinator's peers
 * map still points at this exact instance. buildPayload needs both ready and isActive to hold and
 * a payload to be present. It then wraps the payload in a SharedSecret together with a supplier
 * bound to this link. payload and ready are volatile and are written outside this class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PeerLink {
   public volatile byte[] payload;
   public volatile boolean ready;
   public long deadline;
   public long startedAt;
   public final SecureCoordinator owner;
   public final String peerId;
   public final SecureSession transport;
   public final ChannelRegistry buffer;
   public final AtomicBoolean open;
   public final AtomicBoolean closed;
   public final LinkedHashMap pending;
   public final ArrayList queue;

   public PeerLink(SecureCoordinator owner, String peerId, SecureSession transport) {
      this.owner = owner;
      this.peerId = peerId;
      this.transport = transport;
      this.buffer = new ChannelRegistry(14);
      this.open = new AtomicBoolean(true);
      this.closed = new AtomicBoolean(false);
      this.pending = new LinkedHashMap<>();
      this.queue = new ArrayList<>();
   }

   public final boolean isActive() {
      SecureCoordinator owner = this.owner;
      return owner.running.get()
            && this.open.get()
            && (Boolean) owner.admission.get()
            && owner.peers.get(this.peerId) == this;
   }

   public final SharedSecret buildPayload() {
      try {
         if (!this.ready || !this.isActive()) {
            throw new LoopbackTransportException(CloseReason.PEER_UNAVAILABLE);
         }
         // The volatile field is read once into a local, so the null check and the SharedSecret
         // both see the same array.
         byte[] payload = this.payload;
         if (payload != null) {
            DelegatingSupplier allowed = new DelegatingSupplier(0, this, PeerLink.class, "allowed", "allowed()Z", 5);
            return new SharedSecret(allowed, payload);
         }
         ThrowHelpers.throwIllegalState("Required value was null.");
         return null;
      } catch (Throwable thrown) {
         // Every failure, including the unavailable-peer exception, leaves this method as the
         // original throwable, unwrapped.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows the original throwable unchanged, even when it is a checked exception.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
