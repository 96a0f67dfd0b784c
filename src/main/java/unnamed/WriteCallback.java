package unnamed;

import java.util.List;

/**
 * The check an encrypted-store append runs before it commits a share record: the pending batch
 * must be the one seen when the write started, and the caller's own check (done) must still pass.
 */
public final class WriteCallback implements Supplier {
   public final Supplier done;
   public final StoreBackend backend;
   public final List snapshot;
   public final boolean durable;
   public final Long since;
   public final int mode;

   public WriteCallback(Supplier done, StoreBackend backend, List snapshot, boolean durable, Long since, int mode) {
      this.done = done;
      this.backend = backend;
      this.snapshot = snapshot;
      this.durable = durable;
      this.since = since;
      this.mode = mode;
   }

   @Override
   public Object get() {
      List keys = (List) this.backend.pendingKeys.get();
      boolean unchanged = Compare.equal(this.backend.pendingSince.get(), this.since)
            && (keys == null ? this.snapshot.isEmpty() : keys.equals(this.snapshot));
      return unchanged && (Boolean) this.done.get();
   }
}
