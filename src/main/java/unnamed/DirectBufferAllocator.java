/*
 * Arena for off-heap memory: it creates chunks as direct ByteBuffers, frees them, copies between
 * them and hands out recycled buffer objects. Allocation and release both branch on
 * ByteArrayConstants.useNoCleaner. Buffers made by allocateDirectNoCleaner are freed through
 * Unsafe and the direct-memory counter, while buffers made by ByteBuffer.allocateDirect go back
 * through the cleaner. When params.alignment is nonzero, each chunk is built from both the raw
 * buffer and an aligned slice of it.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public final class DirectBufferAllocator extends Arena {
   public DirectBufferAllocator(PooledAllocator parent, ArenaParams params) {
      super(parent, params);
   }

   @Override
   public final void destroyChunk(CacheEntry chunk) {
      // This must see the same flag value used when the chunk was allocated. A no-cleaner buffer
      // is released by freeing its raw address and then lowering the shared counter, if one
      // exists, by its full capacity.
      if (ByteArrayConstants.useNoCleaner) {
         ByteBuffer memory = (ByteBuffer)chunk.memory;
         int capacity = memory.capacity();
         long address = ByteArrayConfig.directBufferAddress(memory);
         ByteArrayConfig.unsafe.freeMemory(address);
         AtomicLong counter = ByteArrayConstants.directMemoryCounter;
         if (counter != null) {
            counter.addAndGet(-capacity);
         }
      } else {
         ByteBuffer memory = (ByteBuffer)chunk.memory;
         ByteArrayConstants.cleaner.freeDirectBuffer(memory);
      }
   }

   @Override
   public final boolean isDirect() {
      return true;
   }

   @Override
   public final void memoryCopy(Object source, int sourceOffset, PooledByteBuf target, int length) {
      ByteBuffer sourceBuffer = (ByteBuffer)source;
      // A zero length copies nothing and never touches the target's buffers.
      if (length != 0) {
         // With Unsafe, the copy goes address to address, adding each side's offset to its base
         // address. For example, a source offset of 16 and a target offset of 4096 copy from
         // sourceBase+16 to targetBase+4096.
         if (Arena.hasUnsafe) {
            Logger2 logger = ByteArrayConstants.logger;
            ByteArrayConfig.copyMemory(ByteArrayConfig.directBufferAddress(sourceBuffer) + (long)sourceOffset, ByteArrayConfig.directBufferAddress((ByteBuffer)target.memory) + (long)target.offset, length);
         } else {
            // Without Unsafe, a duplicate of the source is windowed to [sourceOffset,
            // sourceOffset+length), so the source buffer's own position and limit stay untouched.
            ByteBuffer slice = sourceBuffer.duplicate();
            ByteBuffer nioBuffer = target.nioBuffer;
            // The target's internal NIO view is created once and cached on the target. A reused
            // view is cleared first so a position or limit left from earlier use cannot block the
            // put.
            if (nioBuffer == null) {
               nioBuffer = target.newInternalNioBuffer((ByteBuffer)target.memory);
               target.nioBuffer = nioBuffer;
            } else {
               nioBuffer.clear();
            }

            slice.position(sourceOffset).limit(sourceOffset + length);
            nioBuffer.position(target.offset);
            nioBuffer.put(slice);
         }
      }
   }

   @Override
   public final PooledByteBuf newByteBuf(int maxCapacity) {
      // Buffer objects come from a recycling pool chosen to match the Unsafe or non-Unsafe copy
      // path. resetRefCnt readies each reused object with the requested maximum capacity.
      if (Arena.hasUnsafe) {
         DirectUnsafeBuffer unsafeBuffer = (DirectUnsafeBuffer)((ForwardingHandler)DirectUnsafeBuffer.memoryAccessor.pool).get();
         unsafeBuffer.resetRefCnt(maxCapacity);
         return unsafeBuffer;
      } else {
         DirectByteBufferWrapper wrapper = (DirectByteBufferWrapper)((ForwardingHandler)DirectByteBufferWrapper.ALLOCATOR.pool).get();
         wrapper.resetRefCnt(maxCapacity);
         return wrapper;
      }
   }

   @Override
   public final CacheEntry newChunk(int pageSize, int maxPageIndex, int pageShifts, int chunkSize) {
      ArenaParams params = this.params;
      int alignment = params.alignment;
      ByteBuffer memory;
      ByteBuffer aligned;
      // With alignment 0, the whole allocation is used as is, so the raw and aligned buffers are
      // the same object.
      if (alignment == 0) {
         if (ByteArrayConstants.useNoCleaner) {
            aligned = ByteArrayConstants.allocateDirectNoCleaner(chunkSize);
         } else {
            aligned = ByteBuffer.allocateDirect(chunkSize);
         }

         memory = aligned;
         return new CacheEntry(this, memory, aligned, pageSize, pageShifts, chunkSize, maxPageIndex);
      } else {
         // Over-allocate so an aligned slice of the requested size fits.
         int size = chunkSize + alignment;
         if (ByteArrayConstants.useNoCleaner) {
            memory = ByteArrayConstants.allocateDirectNoCleaner(size);
         } else {
            memory = ByteBuffer.allocateDirect(size);
         }

         // For a chunkSize of 65536 and an alignment of 64, the raw buffer holds 65600 bytes. That
         // leaves up to 64 bytes in front for the slice to skip.
         aligned = ByteArrayConstants.alignedSlice(params.alignment, memory);
         return new CacheEntry(this, memory, aligned, pageSize, pageShifts, chunkSize, maxPageIndex);
      }
   }

   /**
    * Follows the same flag and alignment rules as newChunk, but is sized by the single requested
    * capacity and has no page geometry.
    */
   @Override
   public final CacheEntry newUnpooledChunk(int capacity) {
      ArenaParams params = this.params;
      int alignment = params.alignment;
      ByteBuffer memory;
      ByteBuffer aligned;
      if (alignment == 0) {
         if (ByteArrayConstants.useNoCleaner) {
            aligned = ByteArrayConstants.allocateDirectNoCleaner(capacity);
         } else {
            aligned = ByteBuffer.allocateDirect(capacity);
         }

         return new CacheEntry(this, aligned, aligned, capacity);
      } else {
         int size = alignment + capacity;
         if (ByteArrayConstants.useNoCleaner) {
            memory = ByteArrayConstants.allocateDirectNoCleaner(size);
         } else {
            memory = ByteBuffer.allocateDirect(size);
         }

         aligned = ByteArrayConstants.alignedSlice(params.alignment, memory);
         return new CacheEntry(this, memory, aligned, capacity);
      }
   }
}
