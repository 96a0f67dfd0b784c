/*
 * Allocates, frees and resizes direct byte buffers while keeping a shared direct-memory counter in
 * step. Frees subtract the capacity, and resizes reserve the size change first, giving it back if
 * the resize throws.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public class PooledBufferAllocator extends AbstractPooledAllocator {
   @Override
   public ByteBuffer allocateBuffer(int cap) {
      return ByteArrayConstants.allocateDirect(cap);
   }

   @Override
   public void releaseBuffer(ByteBuffer b) {
      Logger2 logger = ByteArrayConstants.logger;
      int capacity = b.capacity();
      long address = ByteArrayConfig.directAddress(b);
      // The memory is freed by raw address, so b must not be used after this call.
      ByteArrayConfig.unsafe.freeMemory(address);
      AtomicLong counter = ByteArrayConstants.directMemoryCounter;
      if (counter != null) {
         counter.addAndGet(-capacity);
      }
   }

   public ByteBuffer reallocateBuffer(int capacity, ByteBuffer buffer) {
      Logger2 logger = ByteArrayConstants.logger;
      // The delta is negative when shrinking: going from 1024 to 256 gives -768.
      int delta = capacity - buffer.capacity();
      ByteArrayConstants.reserveDirectMemory(delta);

      try {
         return ByteArrayConfig.reallocateDirect(capacity, buffer);
      } catch (Throwable e) {
         AtomicLong counter = ByteArrayConstants.directMemoryCounter;
         if (counter != null) {
            counter.addAndGet(-delta);
         }

         ByteArrayConstants.rethrow(e);
         return null;
      }
   }

   @Override
   public final AbstractByteBuf capacity(int minCapacity) {
      this.checkNewCapacity(minCapacity);
      if (minCapacity == this.currentCapacity) {
         return this;
      } else {
         // Indices are trimmed to the new capacity before the buffer is replaced, so none points
         // past its end.
         this.trimIndicesToCapacity(minCapacity);
         this.replaceBuffer(this.reallocateBuffer(minCapacity, this.buffer), false);
         return this;
      }
   }

   public PooledBufferAllocator(BufferAllocator handle, int maxCapacity, int maxBufferCapacity, boolean trackLeaks) {
      super(handle, maxCapacity, maxBufferCapacity, trackLeaks);
   }
}
