/*
 * Bound to a ListenerHost and an IndexedMap, it casts each completed future to EventHandle, so a
 * future of another type throws ClassCastException. After a success it stays registered.
 */
package unnamed;

public final class SessionCloseListener implements RemovableListener {
   public final ListenerHost session;
   public final IndexedMap stream;

   public SessionCloseListener(ListenerHost session, IndexedMap stream) {
      this.session = session;
      this.stream = stream;
   }

   @Override
   public final void onComplete(ResultFuture future) {
      // A failed completion unregisters this listener from its host.
      if (!((EventHandle) future).isSuccess()) {
         this.session.listeners.remove(this);
      }

   }
}
