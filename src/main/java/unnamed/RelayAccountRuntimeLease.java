/*
 * Guards access to relay account services held in a Registry. Each getter first calls isActive and
 * fails with REVOKED when the lease no longer holds; otherwise it fetches a numbered slot through
 * RegistryLookup. isActive requires that the bridge still reports this lease's generation as
 * current, that neither registry nor tracker is closed, and that the grant is active and valid at
 * the tracker's clock. When the clock throws or the grant has lapsed, it drains tracked resources
 * under the tracker lock and closes them after releasing it. adoptCloseable registers outside
 * resources with that same tracker.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RelayAccountRuntimeLease implements AutoCloseable {
   public final RelayAccountBridge bridge;
   public final Registry registry;
   /**
    * The bridge generation this lease was issued for; once bridge.isCurrent rejects it, every
    * access fails.
    */
   public final long generation;
   /** The owner of the services the lease runs on, read through ServiceAccessor; null until handed in. */
   public RecoveryContext owner;

   /**
    * Slot 0 holds the session; the getters below read slot 4 for the account record, 1 for the
    * certificate, 3 for the owner binding and 2 for the membership context.
    */
   public final RelaySession2 getSession() {
      if (this.isActive()) {
         Registry registry = this.registry;
         return (RelaySession2)registry.access(new RegistryLookup(registry, 0));
      } else {
         RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
         throw null;
      }
   }

   public final AccountRecord2 getConnection() {
      if (this.isActive()) {
         Registry registry = this.registry;
         return (AccountRecord2)registry.access(new RegistryLookup(registry, 4));
      } else {
         RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
         throw null;
      }
   }

   public final RelayPrincipalCertificate getCredentials() {
      if (this.isActive()) {
         Registry registry = this.registry;
         return (RelayPrincipalCertificate)registry.access(new RegistryLookup(registry, 1));
      } else {
         RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
         throw null;
      }
   }

   /**
    * Returns the RelayOwnerBinding in slot 3.
    */
   public final RelayOwnerBinding getTiming() {
      if (this.isActive()) {
         Registry registry = this.registry;
         return (RelayOwnerBinding)registry.access(new RegistryLookup(registry, 3));
      } else {
         RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
         throw null;
      }
   }

   /**
    * Returns the RelayMembershipContext in slot 2.
    */
   public final RelayMembershipContext getQuota() {
      if (this.isActive()) {
         Registry registry = this.registry;
         return (RelayMembershipContext)registry.access(new RegistryLookup(registry, 2));
      } else {
         RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
         throw null;
      }
   }

   /**
    * When inactive, the closeable is passed to the bridge transport's release before failing.
    * Otherwise it is wrapped with a fresh closed flag and registered with the tracker, and a
    * second Closeable1 over tracker, registry and that wrapper is returned.
    */
   public final Closeable1 adoptCloseable(AutoCloseable closeable) {
      boolean active = this.isActive();
      ConnectionErrorCode code = ConnectionErrorCode.REVOKED;
      if (active) {
         Registry registry = this.registry;
         AtomicBoolean closed = new AtomicBoolean();
         LeaseTracker tracker = registry.tracker;
         Closeable1 tracked = new Closeable1(closed, tracker, closeable);
         tracker.register(tracked);
         Closeable1 handle = new Closeable1(tracker, registry, tracked);
         // This is re-checked after registering because the lease may lapse in between; the handle
         // is then closed before failing.
         if (this.isActive()) {
            return handle;
         } else {
            handle.close();
            RelayProtocol2.failWith(code);
            throw null;
         }
      } else {
         this.bridge.transport.release(closeable);
         RelayProtocol2.failWith(code);
         throw null;
      }
   }

   public final boolean isActive() {
      // Checked once without the lock, then again at the end, since the generation can advance
      // while the lock is held.
      if (!this.bridge.isCurrent(this.generation)) {
         return false;
      }

      Registry registry = this.registry;
      LeaseTracker tracker = registry.tracker;
      ArrayList expired;
      synchronized (tracker.lock) {
         if (registry.closed || tracker.closed || !registry.grant.active) {
            return false;
         }

         long now;
         boolean clockFailed;
         try {
            // A throwing clock counts as a lapse and drains every tracked resource, not only
            // expired ones.
            now = ((Number)tracker.clock.invoke()).longValue();
            clockFailed = false;
         } catch (Exception e) {
            now = 0L;
            clockFailed = true;
         }

         if (!clockFailed && LeaseTracker.isValid(registry.grant, now)) {
            expired = null;
         } else {
            expired = new ArrayList<>();
            if (clockFailed) {
               tracker.drainAll(expired);
            } else {
               tracker.drainExpired(registry.grant, expired);
            }
         }
      }

      if (expired == null) {
         return this.bridge.isCurrent(this.generation);
      }

      // Drained resources are closed outside the lock; failures are ignored.
      for (Object item : expired) {
         AutoCloseable drained = (AutoCloseable)item;
         try {
            CommonUtil.close(drained);
         } catch (Throwable e) {
         }
      }

      // Reached whenever the grant lapsed or the clock failed, even when the drain list was empty.
      return false;
   }

   /** The relay's service record, as the recovery access policy names it. */
   public final AccountRecord2 owner() {
      return getConnection();
   }

   /** The lease's membership context; null when the lease has none. */
   public final RelayMembershipContext controller() {
      return getQuota();
   }

   @Override
   public void close() {
      // Delegates to registry.close; the bridge is left untouched.
      this.registry.close();
   }

   @Override
   public String toString() {
      // Prints no fields, so logging a lease reveals none of its state.
      return "RelayAccountRuntimeLease(REDACTED)";
   }

   public RelayAccountRuntimeLease(RelayAccountBridge bridge, Registry registry, long generation) {
      super();
      this.bridge = bridge;
      this.registry = registry;
      this.generation = generation;
   }
}
