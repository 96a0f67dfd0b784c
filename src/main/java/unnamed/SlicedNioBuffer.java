/*
 * A pooled slice over a range of a parent byte buffer. Reads and writes are forwarded to the
 * parent with the slice offset added, and some paths use a cached NIO view of the range. init
 * binds the slice to a parent, a pool range and a capacity. capacity grows or shrinks within the
 * reserved length, or asks the pool's allocator for a new range and copies the old contents over.
 * deallocate gives the range back to the pool, drops the parent and hands the object to the
 * recycler handle. After that, any access through unwrap throws.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;

public final class SlicedNioBuffer extends ByteBufBase {
   public int offset;
   public AbstractByteBuf parent;
   public ReferenceCountedBuffer pool;
   /**
    * Holds the current capacity; capacity() returns it and the capacity setter changes it, while
    * length is the reserved size of the range.
    */
   public int startIndex;
   public int length;
   public ByteBuffer nioBuffer;
   public boolean direct;
   public boolean readOnly;
   public final ValueObserver recyclerHandle;

   public SlicedNioBuffer(ValueObserver recyclerHandle) {
      super(0);
      Checks.checkNotNull(recyclerHandle, "recyclerHandle");
      this.recyclerHandle = recyclerHandle;
   }

   public final void init(AbstractByteBuf parent, ReferenceCountedBuffer pool, int offset, int startIndex, int length, int maxCapacity) {
      this.offset = offset;
      this.pool = pool;
      this.startIndex = startIndex;
      this.length = length;
      super.maxCapacity = maxCapacity;
      super.readerIndex = 0;
      super.writerIndex = 0;
      // hasArray and isDirect later return these two captured values, so they reflect the parent
      // at init time.
      this.direct = parent.hasArray();
      this.readOnly = parent.isDirect();
      this.parent = parent;
      // Drops any view cached for a previous parent, so getNioBuffer builds a new one over the new
      // range.
      this.nioBuffer = null;
   }

   @Override
   public final AbstractByteBuf getBytes(int index, int dstIndex, int count, byte[] dst) {
      this.checkIndex(index, count);
      this.unwrap().getBytes(index + this.offset, dstIndex, count, dst);
      return this;
   }

   @Override
   public final AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int count) {
      this.checkIndex(index, count);
      ((ByteBuffer) ((Buffer) this.getNioBuffer()).clear().position(index)).put(src.nioBuffer(srcIndex, count));
      return this;
   }

   @Override
   public final AbstractByteBuf setBytes(int index, int srcIndex, int count, byte[] src) {
      this.checkIndex(index, count);
      ((ByteBuffer) ((Buffer) this.getNioBuffer()).position(index)).put(src, srcIndex, count);
      return this;
   }

   @Override
   public final AbstractByteBuf retainedDuplicate() {
      return null;
   }

   @Override
   public final void deallocate() {
      ReferenceCountedBuffer pool = this.pool;
      if (pool != null) {
         // The released range uses the reserved length, not the current capacity.
         pool.releaseRange(this.offset, this.length);
      }

      this.nioBuffer = null;
      this.pool = null;
      // A null parent makes unwrap throw, so any use after release fails instead of reaching
      // recycled memory.
      this.parent = null;
      this.recyclerHandle.onFailure(this);
   }

   @Override
   public final AbstractByteBuf capacity(int newCapacity) {
      this.checkNewCapacity(newCapacity);
      int oldCapacity = this.startIndex;
      // For example, with 64 bytes reserved and capacity 32, a request for 48 just raises the
      // capacity, 16 shrinks it and trims the indices, and 100 takes the reallocation path.
      if (oldCapacity <= newCapacity && newCapacity <= this.length) {
         this.startIndex = newCapacity;
         return this;
      } else if (newCapacity < oldCapacity) {
         this.startIndex = newCapacity;
         this.trimIndicesToCapacity(newCapacity);
         return this;
      } else {
         // Reallocate, copy the old contents over and give back the old range.
         ReferenceCountedBuffer oldPool = this.pool;
         PooledBufferAllocator2 allocator = oldPool.tracker;
         // The indices are saved before allocation and restored afterwards, so the copied contents
         // keep their read and write positions.
         int readerIndex = super.readerIndex;
         int writerIndex = super.writerIndex;
         int oldOffset = this.offset;
         int oldLength = this.length;
         AbstractByteBuf oldParent = this.unwrap();
         int maxCapacity = super.maxCapacity;
         allocator.allocate(newCapacity, maxCapacity, Thread.currentThread(), this);
         // The copy and the release run after allocate, so the data moves into the range this
         // buffer now points at, and only then is the old range returned to the old pool.
         oldParent.getBytes(oldOffset, this, 0, oldCapacity);
         oldPool.releaseRange(oldOffset, oldLength);
         super.readerIndex = readerIndex;
         super.writerIndex = writerIndex;
         return this;
      }
   }

   @Override
   public final int nioBufferCount() {
      return this.unwrap().nioBufferCount();
   }

   @Override
   public final ByteOrder order() {
      return this.unwrap().order();
   }

   public final AbstractByteBuf writeZeros() {
      // Writes 255 zero bytes at the writer index and then advances it by 255.
      this.ensureWritable(255);
      this.unwrap().setZero(this.writerIndex + this.offset, 255);
      this.writerIndex += 255;
      return this;
   }

   @Override
   public final boolean hasArray() {
      return this.direct;
   }

   @Override
   public final byte[] array() {
      this.ensureAccessible();
      return this.unwrap().array();
   }

   @Override
   public final boolean isDirect() {
      return this.readOnly;
   }

   public final AbstractByteBuf unwrap() {
      AbstractByteBuf parent = this.parent;
      if (parent == null) {
         throw new ReleasedBufferException();
      } else {
         return parent;
      }
   }

   @Override
   public final boolean isComposite() {
      return this.unwrap().isComposite();
   }

   @Override
   public final int arrayOffset() {
      return this.unwrap().arrayOffset() + this.offset;
   }

   @Override
   public final int getBytes(int index, GatheringByteChannel channel, int count) throws IOException {
      this.checkIndex(index, count);
      // A duplicate is written out so the channel's position changes do not touch the cached view.
      ByteBuffer buffer = this.getNioBuffer().duplicate();
      ((Buffer) buffer).position(index).limit(index + count);
      return channel.write(buffer);
   }

   @Override
   public final int maxFastWritableBytes() {
      // For example, with 64 bytes reserved, a max capacity of 128 and writer index 10, this
      // returns 54.
      return Math.min(this.length, this.maxCapacity) - this.writerIndex;
   }

   @Override
   public final boolean isReadOnly() {
      return this.unwrap().isReadOnly();
   }

   @Override
   public final long memoryAddress() {
      this.ensureAccessible();
      return this.unwrap().memoryAddress() + (long)this.offset;
   }

   @Override
   public final byte getByteRaw(int index) {
      return this.unwrap().getByte(index + this.offset);
   }

   @Override
   public final short getShortBE(int index) {
      return this.unwrap().getShort(index + this.offset);
   }

   @Override
   public final short getShortLE(int index) {
      return this.unwrap().getShortLE(index + this.offset);
   }

   @Override
   public final int getMediumBE(int index) {
      return this.unwrap().getUnsignedMedium(index + this.offset);
   }

   @Override
   public final int getIntBE(int index) {
      return this.unwrap().getInt(index + this.offset);
   }

   @Override
   public final int getIntLERaw(int index) {
      return this.unwrap().getIntLE(index + this.offset);
   }

   @Override
   public final long getLongRaw(int index) {
      return this.unwrap().getLong(index + this.offset);
   }

   @Override
   public final long getLongLERaw(int index) {
      return this.unwrap().getLongLE(index + this.offset);
   }

   @Override
   public final AbstractByteBuf setZero(int index, int count) {
      this.checkIndex(index, count);
      this.unwrap().setZero(index + this.offset, count);
      return this;
   }

   @Override
   public final int setBytes(int index, ScatteringByteChannel channel, int count) throws IOException {
      try {
         // A closed channel is reported as -1, the same value a read returns at end of stream.
         return channel.read(this.internalNioBuffer(index, count));
      } catch (ClosedChannelException e) {
         return -1;
      }
   }

   @Override
   public final AbstractByteBuf getBytes(int index, AbstractByteBuf src, int srcIndex, int count) {
      this.checkIndex(index, count);
      this.unwrap().getBytes(index + this.offset, src, srcIndex, count);
      return this;
   }

   @Override
   public final int forEachByte(int index, int count, ByteVisitor visitor) {
      this.checkIndex(index, count);
      int found = this.unwrap().forEachByte(index + this.offset, count, visitor);
      // The parent returns an absolute index, which is turned back into a slice index. For
      // example, with offset 10 a hit at 13 returns 3, and a parent result of -1 returns -1.
      return found < this.offset ? -1 : found - this.offset;
   }

   @Override
   public final BufferAllocator alloc() {
      return this.unwrap().alloc();
   }

   @Override
   public final void setIntBE(int index, int value) {
      this.unwrap().setInt(index + this.offset, value);
   }

   @Override
   public final int capacity() {
      return this.startIndex;
   }

   @Override
   public final void setShortBE(int index, int value) {
      this.unwrap().setShort(index + this.offset, value);
   }

   @Override
   public final void setLongBE(int index, long value) {
      this.unwrap().setLong(index + this.offset, value);
   }

   @Override
   public final void setByteRaw(int index, int value) {
      this.unwrap().setByte(index + this.offset, value);
   }

   @Override
   public final void setMediumBE(int index, int value) {
      this.unwrap().setMedium(index + this.offset, value);
   }

   @Override
   public final ByteBuffer nioBuffer(int index, int count) {
      this.checkIndex(index, count);
      return this.unwrap().nioBuffer(index + this.offset, count);
   }

   @Override
   public final ByteBuffer internalNioBuffer(int index, int count) {
      this.checkIndex(index, count);
      // This returns the shared cached view, so the position and limit set here last only until
      // the next call that reuses the cache.
      return (ByteBuffer) ((Buffer) this.getNioBuffer()).position(index).limit(index + count);
   }

   @Override
   public final ByteBuffer[] nioBuffers(int index, int count) {
      this.checkIndex(index, count);
      return this.unwrap().nioBuffers(index + this.offset, count);
   }

   /**
    * Returns the cached view of this slice of the parent, cleared for use.
    */
   public final ByteBuffer getNioBuffer() {
      ByteBuffer buffer = this.nioBuffer;
      if (buffer == null) {
         buffer = this.unwrap().nioBuffer(this.offset, this.length);
         this.nioBuffer = buffer;
      }

      // Clearing resets the position to 0 and the limit to the full slice, so each caller starts
      // from a known state.
      return (ByteBuffer) ((Buffer) buffer).clear();
   }

   @Override
   public final int writeCharSequence(CharSequence sequence, Charset charset) {
      int index = this.writerIndex;
      int written;
      // UTF-8 is measured before writing, so room is reserved for the encoded size. For example,
      // "héllo" takes 6 bytes.
      if (charset.equals(TextCharsets.UTF_8)) {
         int utf8Length = BufferEncoding.utf8Length(sequence);
         this.ensureWritable(utf8Length);
         this.checkIndex(index, utf8Length);
         written = BufferEncoding.writeUtf8(this, index, utf8Length, sequence, sequence.length());
      } else if (!charset.equals(TextCharsets.US_ASCII) && !charset.equals(TextCharsets.ISO_8859_1)) {
         byte[] bytes = sequence.toString().getBytes(charset);
         this.ensureWritable(bytes.length);
         this.setBytes(index, 0, bytes.length, bytes);
         written = bytes.length;
      } else {
         // US-ASCII and ISO-8859-1 use one byte per character, so the byte count equals the
         // sequence length.
         written = sequence.length();
         this.ensureWritable(written);
         this.checkIndex(index, written);
         BufferEncoding.writeAscii(this, index, sequence, written);
      }

      // The writer index advances only after the bytes are in place, by the number of bytes
      // written.
      this.writerIndex += written;
      return written;
   }

   @Override
   public final boolean hasMemoryAddress() {
      return this.unwrap().hasMemoryAddress();
   }
}
