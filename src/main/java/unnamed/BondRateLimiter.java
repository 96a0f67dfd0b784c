/*
 * Admits requests per bond into a primary and a secondary BoundedDeque, hands them out one at a
 * time, and throttles them with a token bucket holding up to four units of 18432000000000. reserve
 * runs a fixed chain of rejection checks and, on success, queues the request and marks its bond
 * busy. tryAcquire then starts the head request and spends one unit, while recordUse, complete or
 * release end it. reserve, nextWaitNanos and tryAcquire first refill tokens and filter delayed.
 * The per-bond and per-part timestamp deques that recordUse fills feed the rate checks in reserve.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class BondRateLimiter {
   /**
    * Maps a bond id to its queued or current request; while an entry exists, reserve rejects that
    * bond with BOND_BUSY.
    */
   public final HashMap busyBonds;
   /**
    * ObjectLongPair entries of bond id and enqueuedAt + 5 s, added by recordUse; while four or
    * more remain, tryAcquire starts nothing.
    */
   public final ArrayList delayed;
   /**
    * Per-bond deques of recordUse times, trimmed to the last 10 s by reserve.
    */
   public final HashMap bondTimes;
   /**
    * Deques keyed by ValuePair(bondId, partId), trimmed to the last 60 s by reserve.
    */
   public final HashMap bondPartTimes;
   public final Task clock;
   public final BoundedDeque primaryQueue = new BoundedDeque();
   public final BoundedDeque secondaryQueue = new BoundedDeque();
   /**
    * Request started by tryAcquire; release clears it only when given this same instance.
    */
   public Request2 current;
   public boolean hasCurrent;
   /**
    * Set by cancelPending so recordUse skips the delayed entry; reset by release.
    */
   public boolean currentCancelled;
   /**
    * Starts full: the capacity 73728000000000 is four units of 18432000000000, the cost of one
    * start.
    */
   public long tokens = 73728000000000L;
   public long lastRefill;

   /**
    * True while now is before enqueuedAt + 3.5 s (5 s minus 1.5 s). Example: enqueued at 0 and now
    * 1000000000 gives 2500000000 > 0, so true; now 4000000000 gives -500000000, so false.
    */
   public static boolean isExpired(Request2 request, long now) {
      long deadline = request.enqueuedAt + 5000000000L;
      return deadline - now - 1500000000L > 0L;
   }

   /**
    * Returns null once the request is queued, otherwise the first failing QueueRejection in this
    * order: busy bond, 40 uses of the bond in 10 s, 3 uses of the part in 60 s, 22 queued in
    * total, predicted wait too long. mode picks the refill rate through
    * RelayProtocol2.computeBudget.
    */
   public final QueueRejection reserve(Request2 request, int mode) {
      boolean primary = request.primary;
      String partId = request.partId;
      Object bondId = request.bondId;
      long now = ((Number) this.clock.get()).longValue();
      this.refillTokens(mode, now);
      LongFilter filter = new LongFilter(4, now);
      ArrayList delayed = this.delayed;
      ListUtil.addFiltered(delayed, filter, true);

      // Forget per-bond timestamps older than 10 seconds.
      HashMap bondTimes = this.bondTimes;
      for (BoundedDeque times : (Iterable<BoundedDeque>) bondTimes.values()) {
         while (!times.isEmpty() && now - ((Number) times.first()).longValue() >= 10000000000L) {
            times.removeFirst();
         }
      }

      // Empty deques are removed through the iterator, so the map keeps only bonds with recent
      // uses and no ConcurrentModificationException arises.
      Iterator iterator = bondTimes.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         if (((BoundedDeque) entry.getValue()).isEmpty()) {
            iterator.remove();
         }
      }

      // Forget per-part timestamps older than 60 seconds.
      HashMap bondPartTimes = this.bondPartTimes;
      for (BoundedDeque times : (Iterable<BoundedDeque>) bondPartTimes.values()) {
         while (!times.isEmpty() && now - ((Number) times.first()).longValue() >= 60000000000L) {
            times.removeFirst();
         }
      }

      Iterator partIterator = bondPartTimes.entrySet().iterator();
      while (partIterator.hasNext()) {
         Map.Entry entry = (Map.Entry) partIterator.next();
         if (((BoundedDeque) entry.getValue()).isEmpty()) {
            partIterator.remove();
         }
      }

      HashMap busyBonds = this.busyBonds;
      if (busyBonds.containsKey(bondId)) {
         return QueueRejection.BOND_BUSY;
      }

      // The current request counts toward this bond's limits only while hasCurrent is set and its
      // bond id is the same reference.
      Request2 active = this.current;
      if (active == null || !this.hasCurrent || active.bondId != bondId) {
         active = null;
      }

      BoundedDeque times = (BoundedDeque) bondTimes.get(bondId);
      // Example: 39 recorded uses plus an active request for the same bond make 40, which rejects.
      if ((times != null ? times.size : 0) + (active == null ? 0 : 1) >= 40) {
         return QueueRejection.BOND_RATE;
      }

      if (partId != null) {
         BoundedDeque partTimes = (BoundedDeque) bondPartTimes.get(new ValuePair(bondId, partId));
         int partCount = partTimes != null ? partTimes.size : 0;
         // A matching active partId adds one, so two recorded uses plus a matching active request
         // reach the limit of 3.
         if ((Objects2.areEqual(active != null ? active.partId : null, partId) ? 1 : 0) + partCount >= 3) {
            return QueueRejection.PART_SERVED;
         }
      }

      BoundedDeque primaryQueue = this.primaryQueue;
      int primarySize = primaryQueue.size;
      BoundedDeque secondaryQueue = this.secondaryQueue;
      if (secondaryQueue.size + primarySize >= 22) {
         return QueueRejection.QUEUE_FULL;
      }

      // Tokens still missing before this request could be served.
      long deficit = (primaryQueue.size + (!primary ? secondaryQueue.size : 0) + 1L) * 18432000000000L - this.tokens;
      long wait = 0L;
      if (deficit > 0L) {
         long rate = RelayProtocol2.computeBudget(mode);
         // Ceiling division gives the clock ticks needed to refill the deficit at rate per tick.
         wait = (deficit + rate - 1L) / rate;
      }

      // Rejects when the wait exceeds 3 s or exceeds the time left until enqueuedAt + 3.5 s,
      // whichever is smaller.
      if (wait > Math.min(3000000000L, request.enqueuedAt + 5000000000L - now - 1500000000L)) {
         return QueueRejection.PREDICTED_WAIT;
      }

      (!primary ? secondaryQueue : primaryQueue).addLast(request);
      // The bond stays busy until pollNext or release removes this entry.
      busyBonds.put(bondId, request);
      return null;
   }

   /**
    * Filters delayed with an ActionFunction bound to bondId; if the running request has this bond,
    * flags it so recordUse adds no delayed entry.
    */
   public final void cancelPending(Object bondId) {
      ActionFunction filter = new ActionFunction(10, bondId);
      ArrayList delayed = this.delayed;
      ListUtil.addFiltered(delayed, filter, true);
      if (this.hasCurrent) {
         Request2 active = this.current;
         if ((active != null ? active.bondId : null) == bondId) {
            this.currentCancelled = true;
         }
      }

   }

   public final void release(Request2 request) {
      Object bondId = request.bondId;
      // Both clears test identity, so a late release for an older request leaves newer state
      // alone.
      if (this.current == request) {
         this.current = null;
         this.hasCurrent = false;
         this.currentCancelled = false;
      }

      HashMap busyBonds = this.busyBonds;
      if (busyBonds.get(bondId) == request) {
         busyBonds.remove(bondId);
      }

   }

   /**
    * Returns null when both queues are empty. Otherwise it takes the smallest of three times:
    * until the oldest enqueuedAt + 3.5 s, until one unit refills when tokens are short, and until
    * the soonest delayed timestamp once four or more are held. A negative result becomes 0.
    */
   public final Long nextWaitNanos(int mode) {
      BoundedDeque primaryQueue = this.primaryQueue;
      int primarySize = primaryQueue.size;
      BoundedDeque secondaryQueue = this.secondaryQueue;
      if (secondaryQueue.size + primarySize == 0) {
         return null;
      }

      long now = ((Number) this.clock.get()).longValue();
      this.refillTokens(mode, now);
      LongFilter filter = new LongFilter(4, now);
      ArrayList delayed = this.delayed;
      ListUtil.addFiltered(delayed, filter, true);
      // Scans both queues together for the oldest enqueuedAt.
      Iterator iterator = ListUtil.plus(ListUtil.toList(primaryQueue), secondaryQueue).iterator();
      if (iterator.hasNext()) {
         long earliest = ((Request2) iterator.next()).enqueuedAt;

         while (iterator.hasNext()) {
            long enqueuedAt = ((Request2) iterator.next()).enqueuedAt;
            if (earliest > enqueuedAt) {
               earliest = enqueuedAt;
            }
         }

         long wait = earliest + 3500000000L - now;
         long tokens = this.tokens;
         if (tokens < 18432000000000L) {
            long rate = RelayProtocol2.computeBudget(mode);
            wait = Math.min(wait, (18432000000000L - tokens + rate - 1L) / rate);
         }

         if (delayed.size() >= 4) {
            Iterator pending = delayed.iterator();
            if (!pending.hasNext()) {
               ErrorReporter.reportEmpty();
               return null;
            }

            long soonest = ((ObjectLongPair) pending.next()).timestamp;
            while (pending.hasNext()) {
               long deadline = ((ObjectLongPair) pending.next()).timestamp;
               if (soonest > deadline) {
                  soonest = deadline;
               }
            }

            wait = Math.min(wait, soonest - now);
         }

         return wait < 0L ? 0L : wait;
      }

      ErrorReporter.reportEmpty();
      return null;
   }

   /**
    * Removes and returns the first request for which isExpired is false, primary queue before
    * secondary, and clears its busy mark; returns null if none qualifies. Tokens and current are
    * untouched.
    */
   public final Request2 pollNext() {
      long now = ((Number) this.clock.get()).longValue();
      BoundedDeque primaryQueue = this.primaryQueue;
      Iterator iterator = primaryQueue.iterator();

      Object candidate;
      do {
         if (!iterator.hasNext()) {
            candidate = null;
            break;
         }

         candidate = iterator.next();
      } while (isExpired((Request2) candidate, now));

      Request2 request = (Request2) candidate;
      BoundedDeque secondaryQueue = this.secondaryQueue;
      if (request == null) {
         Iterator secondaryIterator = secondaryQueue.iterator();

         Object secondaryCandidate;
         do {
            if (!secondaryIterator.hasNext()) {
               secondaryCandidate = null;
               break;
            }

            secondaryCandidate = secondaryIterator.next();
         } while (isExpired((Request2) secondaryCandidate, now));

         request = (Request2) secondaryCandidate;
         if (request == null) {
            return null;
         }
      }

      (!request.primary ? secondaryQueue : primaryQueue).remove(request);
      this.busyBonds.remove(request.bondId);
      return request;
   }

   /**
    * Adds rate times elapsed time, with elapsed passed through FieldElement.clamp between 0 and 10
    * s, capped at capacity; updating lastRefill first counts each interval once. Example: tokens
    * 0, elapsed 2 s gives rate * 2000000000, capped at 73728000000000.
    */
   public final void refillTokens(int mode, long now) {
      long previous = this.lastRefill;
      this.lastRefill = now;
      this.tokens = Math.min(73728000000000L, RelayProtocol2.computeBudget(mode) * FieldElement.clamp(now - previous, 0L, 10000000000L) + this.tokens);
   }

   public final void recordUse(Request2 request) {
      Object bondId = request.bondId;
      long now = ((Number) this.clock.get()).longValue();
      boolean cancelled;
      // Must be read before release, which resets current and currentCancelled.
      if (this.current == request && this.currentCancelled) {
         cancelled = true;
      } else {
         cancelled = false;
      }

      this.release(request);
      if (!cancelled) {
         // The entry's timestamp, enqueuedAt + 5 s, is what nextWaitNanos waits for.
         ObjectLongPair pending = new ObjectLongPair(bondId, request.enqueuedAt + 5000000000L);
         this.delayed.add(pending);
      }

      HashMap bondTimes = this.bondTimes;
      BoundedDeque times = (BoundedDeque) bondTimes.get(bondId);
      if (times == null) {
         times = new BoundedDeque();
         bondTimes.put(bondId, times);
      }

      // These timestamps feed reserve's limits of 40 per bond in 10 s and 3 per part in 60 s.
      times.addLast(now);
      String partId = request.partId;
      if (partId != null) {
         ValuePair key = new ValuePair(bondId, partId);
         HashMap bondPartTimes = this.bondPartTimes;
         BoundedDeque partTimes = (BoundedDeque) bondPartTimes.get(key);
         if (partTimes == null) {
            partTimes = new BoundedDeque();
            bondPartTimes.put(key, partTimes);
         }

         partTimes.addLast(now);
      }

   }

   /**
    * Does nothing while a request is current. It peeks the primary head, else the secondary head,
    * and starts it only with fewer than four delayed entries, at least one unit of tokens and
    * canStart returning true. canStart is not invoked when the earlier tests fail. The busyBonds
    * entry stays, so release must clear it.
    */
   public final Request2 tryAcquire(int mode, ReflectiveAction canStart) {
      long now = ((Number) this.clock.get()).longValue();
      this.refillTokens(mode, now);
      LongFilter filter = new LongFilter(4, now);
      ArrayList delayed = this.delayed;
      ListUtil.addFiltered(delayed, filter, true);
      if (this.current == null) {
         BoundedDeque primaryQueue = this.primaryQueue;
         Request2 next = (Request2) (primaryQueue.isEmpty() ? null : primaryQueue.elements[primaryQueue.head]);
         BoundedDeque secondaryQueue = this.secondaryQueue;
         if (next == null) {
            next = (Request2) (secondaryQueue.isEmpty() ? null : secondaryQueue.elements[secondaryQueue.head]);
            if (next == null) {
               return null;
            }
         }

         if (delayed.size() < 4 && this.tokens >= 18432000000000L && (Boolean) canStart.invoke()) {
            (!next.primary ? secondaryQueue : primaryQueue).removeFirst();
            // One start costs one unit; the check above keeps tokens from going negative.
            this.tokens -= 18432000000000L;
            this.current = next;
            this.hasCurrent = true;
            return next;
         }
      }

      return null;
   }

   /**
    * Refunds the unit spent by tryAcquire, capped at capacity, so a completed request costs
    * nothing net, unlike one ended by recordUse.
    */
   public final void complete(Request2 request) {
      this.release(request);
      this.tokens = Math.min(73728000000000L, this.tokens + 18432000000000L);
   }

   public BondRateLimiter(Task clock) {
      this.clock = clock;
      this.busyBonds = new HashMap();
      this.bondTimes = new HashMap();
      this.bondPartTimes = new HashMap();
      this.delayed = new ArrayList();
      // Refilling counts only time since construction.
      this.lastRefill = ((Number) clock.get()).longValue();
   }
}
