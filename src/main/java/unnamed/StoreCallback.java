package unnamed;

/**
 * The check a share session's own writes pass before the store commits them: mode 0, 1 and 2 a
 * withdrawal (queued again, or new), mode 3 a receipt, mode 4 a peer's comment. Each goes through
 * only while the session is still open.
 */
public final class StoreCallback implements Supplier {
   public final ShareSession session;
   public final int mode;

   public StoreCallback(ShareSession session, int mode) {
      this.session = session;
      this.mode = mode;
   }

   @Override
   public Object get() {
      return !this.session.closed;
   }
}
