/*
 * Merges buffers by gathering them into an Accumulator. The first merge allocates one from the
 * Allocator, direct or heap as the allocator prefers, and later merges append to that same
 * accumulator in place; the empty result is a shared empty buffer.
 */
package unnamed;

public final class ChannelMerger extends HandlerBase {
   public ChannelMerger(Channel channel) {
      super(null, 4);
      this.channel = channel;
   }

   @Override
   public final AbstractByteBuf merge(Allocator cancellable, AbstractByteBuf abstractByteBuf, AbstractByteBuf abstractByteBuf2) {
      // Once the running result is an Accumulator, each further buffer is appended to it with no
      // new allocation.
      if (abstractByteBuf instanceof Accumulator) {
         Accumulator accumulator = (Accumulator)abstractByteBuf;
         accumulator.append(abstractByteBuf2);
         return accumulator;
      }
      else {
         // Room for the base class's current entry count plus the two buffers appended below.
         int capacity = this.entries.size() + 2;
         Allocator allocator = (Allocator)cancellable;
         Accumulator accumulator;
         if (allocator.preferDirect) {
            accumulator = allocator.newDirectBuffer(capacity);
         }
         else {
            accumulator = allocator.newHeapBuffer(capacity);
         }
         try {
            accumulator.append(abstractByteBuf);
            accumulator.append(abstractByteBuf2);
            return accumulator;
         }
         catch (Throwable t) {
            // On failure the new accumulator and the incoming buffer are released before the error
            // is rethrown.
            accumulator.release();
            Releaser.releaseQuietly(abstractByteBuf2);
            ByteArrayConstants.throwUnchecked(t);
            return accumulator;
         }
      }
   }

   @Override
   public final AbstractByteBuf emptyResult() {
      return BufferUtil.emptyBuffer;
   }

   public final Channel channel;
}
