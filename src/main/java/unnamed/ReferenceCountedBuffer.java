/*
 * Manages a buffer backed by an AbstractByteBuf whose release is gated by the shared HANDLE_POOL.
 * The buffer hands out consecutive slices through transfer, which advances the reserved offset. It
 * is finally returned to its stripe's pool through recycle, or deallocated if the pool does not
 * take it. On release, the buffer's capacity is subtracted from the tracker's counter so pool-wide
 * accounting stays in step.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReferenceCountedBuffer implements Touchable {
  // Offset of the refCnt field for unsafe access, or -1 when it is not available.
  public static final long REF_CNT_OFFSET;

  static {
    // The offset comes from Unsafe only when the platform reports it. Any failure, including
    // reflection errors, leaves the sentinel -1 rather than failing class initialisation.
    long offset;
    try {
      if (PlatformInfo.hasUnsafe()) {
        Field field = ReferenceCountedBuffer.class.getDeclaredField("refCnt");
        offset = UnsafeAccess.UNSAFE.objectFieldOffset(field);
      } else offset = -1;
    } catch (Throwable e) {
      offset = -1;
    }

    REF_CNT_OFFSET = offset;
  }

  public final AbstractByteBuf allocator;
  public CacheStripe holder;

  private volatile int refCnt;
  public int reserved;

  /**
   * Copied from the allocator once, so later slices and available() are measured against the size
   * at construction.
   */
  public final int capacity;

  /**
   * Captured from the holder's owner at construction. release later charges this tracker even
   * after holder has been cleared by recycle.
   */
  public final PooledBufferAllocator2 tracker;

  public static final AtomicIntegerFieldUpdater<ReferenceCountedBuffer> REF_CNT_UPDATER
      = AtomicIntegerFieldUpdater.newUpdater(ReferenceCountedBuffer.class, "refCnt");

  public ReferenceCountedBuffer(AbstractByteBuf allocator, CacheStripe holder) {
    this.allocator = allocator;
    this.capacity = allocator.capacity();
    HANDLE_POOL.setVolatileState(this);

    this.holder = holder;
    this.tracker = holder.owner.current;
  }

  /**
   * Leaves allocator, holder and tracker null and capacity zero.
   */
  public ReferenceCountedBuffer() {
    this.allocator = null;
    this.holder = null;
    this.tracker = null;
    this.capacity = 0;
  }

  public boolean isPooled() {return false;}

  public void deallocate() {
    release();
  }

  public void onRecycle() {}

  @Override
  public final int count() {throw null;}

  @Override
  public final boolean release() {
    // The allocator is released and the tracker debited only when HANDLE_POOL grants it, so a
    // refused call changes nothing and returns false.
    if (HANDLE_POOL.tryAcquireShared(this)) {
      ((LongCounter2) tracker.queue.value).add(-capacity);
      allocator.release();
      return true;
    }
    return false;
  }

  public boolean transfer(SlicedNioBuffer slicedNioBuffer,
                          int index, int length, int maxCapacity) {
    // Slices are handed out back to back. For example, with reserved at 0 and length 100, the
    // slice starts at 0 and reserved becomes 100, leaving available() = capacity − 100.
    int pos = reserved;
    reserved = pos + length;

    // The reader count is raised before init, so a failing init is balanced by the release in the
    // catch block.
    HANDLE_POOL.incrementReader(this);
    try {
      slicedNioBuffer.init(allocator, this, pos, index, length, maxCapacity);
      return true;
    } catch (Throwable t) {
      // Rolls back the reservation so the failed range can be handed out again, then rethrows the
      // original error.
      reserved = pos;
      release();
      throw t;
    }
  }

  public int available() {return capacity - reserved;}

  public final void recycle() {
    var cache = holder;
    if (cache == null) {
      deallocate();
      return;
    }
    // Clearing holder before parking means a second recycle call takes the deallocate path instead
    // of parking the buffer twice.
    holder = null;

    var fixedPool = cache.owner;
    // If the owning pool refuses the buffer, it is deallocated instead.
    if (!fixedPool.parkNext(this))
      deallocate();
  }

  /**
   * The offset and length are ignored; any range release releases the whole buffer.
   */
  public void releaseRange(int segmentOfs, int segmentCap) {
    release();
  }

  @Override
  public final Touchable touch() {
    return this;
  }

  @Override
  public final Touchable touch(Object hint) {return this;}

  public static final ProtocolCodec HANDLE_POOL = new ProtocolCodec(1);
}
