/*
 * Completion callback for one chunk: whatever the outcome, it releases the TokenBucket and then
 * submits a ChunkFrame with its epoch, path and index to the NoticeTable. Type 0 forwards the
 * result as a byte[] with the flag true; any other type sends null data and false. The last frame
 * argument is true when error is non-null.
 */
package unnamed;

public final class ChunkSendContinuation implements BinaryOperation {
   public final TokenBucket badge;
   public final NoticeTable pipe;
   public final String path;
   public final long epoch;
   public final long index;
   public final int type;

   public ChunkSendContinuation(TokenBucket badge, NoticeTable pipe, long epoch, String path, long index, int type) {
      this.type = type;
      this.badge = badge;
      this.pipe = pipe;
      this.epoch = epoch;
      this.index = index;
      this.path = path;
   }

   @Override
   public final Object complete(Object value, Object error) {
      int type = this.type;
      Unit unit = Unit.INSTANCE;
      NoticeTable pipe = this.pipe;
      TokenBucket badge = this.badge;
      byte[] data;
      if (type != 0) {
         Unit result = (Unit) value;
         Throwable failure = (Throwable) error;
         badge.release();
         pipe.submit(new ChunkFrame(this.epoch, this.path, this.index, false, (byte[]) null, failure != null));
      } else {
         data = (byte[]) value;
         Throwable failure = (Throwable) error;
         badge.release();
         pipe.submit(new ChunkFrame(this.epoch, this.path, this.index, true, data, failure != null));
      }

      return unit;
   }
}
