/*
 * Counts outstanding bytes: allocateArray adds each new array's length to a LongCounter2 held by
 * the parent allocator, and freeArray subtracts it, so the total is only balanced if each array is
 * freed exactly once.
 */
package unnamed;

/**
 * Allocator that counts the bytes it hands out and takes back.
 */
public final class TrackedByteAllocator extends AbstractAllocator {
  public TrackedByteAllocator(Allocator allocator, int area, int maxBytes) {
    super(allocator, area, maxBytes);
  }

  @Override
  public byte[] allocateArray(int size) {
    byte[] bytes = ByteArrayConstants.allocateArray(size);
    ((LongCounter2) ((LeakAwareAllocator) alloc).recycler.second).add(bytes.length);
    return bytes;
  }

  @Override
  public void freeArray(byte[] bytes) {
    ((LongCounter2) ((LeakAwareAllocator) alloc).recycler.second).add(-bytes.length);
  }
}
