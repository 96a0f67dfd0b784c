/*
 * Fixed-capacity queue for many producers and one consumer, built on an atomic reference array
 * addressed by index & mask. A producer claims a slot with a compare-and-swap on the producer
 * index and only then publishes its element. The consumer reads slots in consumer-index order,
 * treats null as empty, and clears each slot before advancing its index with a lazy store. A slot
 * that is claimed but not yet published reads as null: poll and peek spin past it, while drain and
 * consumeNext stop there.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class BoundedMpscQueue extends AbstractQueue2 {
   @Override
   public int drain(HandlePool deck, int limit) {
      if (limit >= 0) {
         if (limit == 0) {
            return 0;
         } else {
            int offset = 0;
            long cIndex = this.consumerIndex();

            while (offset < limit) {
               long index = offset + cIndex;
               int slot = (int)(this.mask & index);
               AtomicReferenceArray buffer = this.buffer;
               Object e = buffer.get(slot);
               if (e == null) {
                  return offset;
               }

               // The slot is cleared before the consumer index advances, so a producer that sees
               // the new index also finds the slot empty.
               buffer.lazySet(slot, null);
               CONSUMER_INDEX_UPDATER.lazySet(this, index + 1L);
               deck.pushLocal(e);
               ++offset;
            }

            return limit;
         }
      } else {
         Failures.illegalArgument(ResourceUtils.concatWithInt(limit, "limit is negative: "));
         return 0;
      }
   }

   @Override
   public Object consumeNext() {
      long index = this.consumerIndex();
      int offset = (int)(this.mask & index);
      AtomicReferenceArray buffer = this.buffer;
      Object e = buffer.get(offset);
      if (e == null) {
         return null;
      } else {
         buffer.lazySet(offset, null);
         CONSUMER_INDEX_UPDATER.lazySet(this, index + 1L);
         return e;
      }
   }

   @Override
   public boolean offer(Object e) {
      // Starts from the cached producer limit and rereads the consumer index only when the cache
      // says full; with mask 7 and consumer index 10 the limit becomes 18, so producer index 18 is
      // refused.
      long bufferLimit = this.producerLimit();

      long pIndex;
      int mask;
      long index;
      do {
         pIndex = this.producerIndex();
         mask = this.mask;
         if (pIndex >= bufferLimit) {
            // Refresh the cached limit from the consumer side before giving up.
            bufferLimit = this.loadConsumerIndex() + mask + 1L;
            if (pIndex >= bufferLimit) {
               return false;
            }

            ProducerLimitQueue.PRODUCER_LIMIT_UPDATER.lazySet(this, bufferLimit);
         }

         index = pIndex + 1L;
      } while (!UnsafeAccess2.UNSAFE.compareAndSwapLong(this, ProducerIndexQueue.producerIndexOffset, pIndex, index));

      // Publication follows the successful claim, so between the two steps a consumer sees null in
      // a slot that is already claimed.
      this.buffer.lazySet((int)(mask & pIndex), e);
      return true;
   }

   @Override
   public Object peek() {
      long index = this.consumerIndex();
      int offset = (int)(this.mask & index);
      AtomicReferenceArray buffer = this.buffer;
      Object e = buffer.get(offset);
      if (e == null) {
         if (index != this.producerIndex()) {
            Object next;
            do {
               next = buffer.get(offset);
            } while (next == null);

            return next;
         }

         return null;
      }

      return e;
   }

   @Override
   public Object poll() {
      long index = this.consumerIndex();
      int offset = (int)(this.mask & index);
      AtomicReferenceArray buffer = this.buffer;
      Object e = buffer.get(offset);
      if (e == null) {
         if (index == this.producerIndex()) {
            return null;
         }

         // A producer has claimed the slot but not yet published its element.
         do {
            e = buffer.get(offset);
         } while (e == null);
      }

      buffer.lazySet(offset, null);
      CONSUMER_INDEX_UPDATER.lazySet(this, index + 1L);
      return e;
   }

   public BoundedMpscQueue(int capacity) {
      super(capacity);
   }
}
