package unnamed;

import java.util.List;

/**
 * A peer's catalog as its PRESENCE reply states it: how many objects it has withdrawn so far and
 * the roots of the latest (at most four) withdrawals.
 */
public final class CatalogState {
   public final long count;
   public final List roots;

   /** defaults is the decompiled default-argument mask; no argument has a default. */
   public CatalogState(long count, List roots, int defaults) {
      this.count = count;
      this.roots = roots;
   }
}
