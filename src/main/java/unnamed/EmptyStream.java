/*
 * A NodeIndex whose status is null and which always reports inactive. Every method returning a
 * Session, and also isDone and isReady, throws UnsupportedOperationException, so among these
 * overrides only status and isActive return normally.
 */
package unnamed;

public final class EmptyStream extends NodeIndex {
   @Override
   public StreamStatus status() {
      // Callers get null here, not a status object, so they must handle null.
      return null;
   }

   @Override
   public Session begin() {
      throw new UnsupportedOperationException();
   }

   @Override
   public Session commit() {
      throw new UnsupportedOperationException();
   }

   @Override
   public Session end() {
      throw new UnsupportedOperationException();
   }

   @Override
   public Session setEnabled(boolean b) {
      throw new UnsupportedOperationException();
   }

   @Override
   public Session setVerbose(boolean b) {
      throw new UnsupportedOperationException();
   }

   @Override
   public Session close() {
      throw new UnsupportedOperationException();
   }

   @Override
   public Session rewind() {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public boolean isDone() {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean isReady() {
      throw new UnsupportedOperationException();
   }

   /**
    * The class keeps no fields of its own; all four arguments go unchanged to NodeIndex.
    */
   public EmptyStream(NodeStore store, long id, int index, StreamOptions options) {
      super(store, id, index, options);
   }
}
