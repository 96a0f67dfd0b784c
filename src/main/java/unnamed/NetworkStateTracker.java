/*
 * Tracks the current network's flags and turns them into numbered online snapshots. update derives
 * the online state, compares it and lastChange with the last snapshot, and stores and returns a
 * new snapshot only when one of them differs.
 */
package unnamed;

import android.net.Network;

public final class NetworkStateTracker {
   public Network network;
   public boolean validated;
   public boolean captive;
   public boolean metered;
   public long lastChange;
   public Snapshot snapshot;

   // Returns a new snapshot if the state changed, otherwise null.
   public final Snapshot update() {
      // Online needs a present network that is validated, not captive and not metered; one failing
      // flag makes it offline.
      boolean nextOnline = !this.metered && this.network != null && this.validated && !this.captive;
      Snapshot currentSnapshot = this.snapshot;
      if (currentSnapshot.generation == this.lastChange && currentSnapshot.online == nextOnline) {
         return null;
      } else {
         Snapshot nextSnapshot = new Snapshot(Math.addExact(currentSnapshot.revision, 1L), this.lastChange, nextOnline);
         this.snapshot = nextSnapshot;
         return nextSnapshot;
      }
   }
}
