/*
 * Tracks one FlowState per string key and hands out Key5 tickets stamped with the current epoch
 * and a fresh sequence number, so only the newest ticket for a key resolves in lookup. Callers
 * drive it through tick with a non-decreasing clock: tick revokes unacknowledged grants, emits
 * demand signals for entries with queued work, starts and aborts quiescing of idle leases and,
 * outside controller mode, grants tickets to queued entries in drainQueue's order. In controller
 * mode grants come from reserve instead, which accepts only a LeaseSnapshot from getActiveLeases
 * whose epoch, lock and bytesSent still match. release and reset end a ticket and schedule the
 * next attempt, and a clock reading that goes backwards drops every entry and bumps the epoch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LeaseManager {
    /**
     * Retry delays used by reset, indexed by flow.weight capped at index 4; for a flow that held
     * no lease the entry is the upper bound of a jittered delay.
     */
    public static final long[] acquireBackoffs = {500L, 1000L, 2000L, 4000L, 5000L};
    /**
     * Spacing between repeated demand signals for one key in tick, indexed by retryCount capped at
     * 4: 1000 ms after the first signal, 10000 ms from the fifth on.
     */
    public static final long[] renewBackoffs = {1000L, 2000L, 4000L, 8000L, 10000L};

    /**
     * In controller mode grants come only from reserve and timed-out grants are fenced; otherwise
     * tick grants and timed-out grants are reset.
     */
    public final boolean isController;
    /**
     * get() must return a Number; readings are treated as milliseconds and must never decrease
     * (see currentTime).
     */
    public final Task clock;
    public final LinkedHashMap entries;
    /**
     * Tickets issued by reserve and not yet released; its size is a floor on the concurrency
     * compared against the backoff stage in reserve.
     */
    public final LinkedHashSet reservedTickets;
    /**
     * Shared by all keys: stage caps concurrent grants, nextRetryTime blocks every grant before
     * it, and lastFailureTime marks failures so that release charges at most one per marker value.
     */
    public final RetryBackoff backoffState;
    /**
     * Stamped into every ticket and compared by lookup; it starts at zero and only currentTime
     * changes it here.
     */
    public long epoch;
    public long sequence;
    public long revocationCount;
    /**
     * Starts false; while false lookup resolves nothing, tick and getActiveLeases return early,
     * reserve returns null and advance skips its phase change.
     */
    public boolean active;
    public String leaderId;
    /**
     * Only the key sets of priorityKeys and quarantine are consulted, in openTicket and
     * drainQueue; remove drops a key from both.
     */
    public Map priorityKeys;
    public Map quarantine;
    /**
     * Invoked in reset with the base delay; its numeric result, clamped to [0, base], becomes the
     * retry jitter.
     */
    public volatile SwitchingTask comparator;
    /**
     * Highest clock reading accepted so far.
     */
    public long lastClockReading;
    // The same state under the names the relation coordinator reads: a controller tracks its
    // opening tickets, and the backoff state paces retries.
    public final boolean tracking;
    public final LinkedHashSet opening;
    public final RetryBackoff backoff;

    public LeaseManager(int epoch, boolean isController, Task clock) {
        this.isController = isController;
        this.clock = clock;
        comparator = new SwitchingTask(1, RandomUtils.INSTANCE, RandomUtils.class, "equal", "equal(J)J", 0);
        entries = new LinkedHashMap();
        reservedTickets = new LinkedHashSet();
        quarantine = Empty2.INSTANCE;
        priorityKeys = Empty2.INSTANCE;
        // The int argument seeds the RetryBackoff only; this.epoch itself starts at zero.
        backoffState = new RetryBackoff(epoch);
        tracking = isController;
        opening = reservedTickets;
        backoff = backoffState;
    }

    /** lookup, currentTime and reset under the names the coordinator calls. */
    public final FlowState find(Key5 ticket) {
        return lookup(ticket);
    }

    public final long now() {
        return currentTime();
    }

    public final void expire(FlowState flow) {
        reset(flow);
    }

    public static boolean isRevocable(FlowState flow) {
        // tick begins quiescing an ACTIVE flow once this holds and it has been idle 500 ms.
        return flow.finished && !flow.hasWork();
    }

    public final Key5 openTicket(String key, FlowState flow, long ackPos, RelationState phase) {
        // Math.addExact throws ArithmeticException instead of wrapping, so a sequence number is
        // never reused within an epoch.
        long seq = this.sequence = Math.addExact(this.sequence, 1L);
        // Storing the ticket on the flow makes any earlier ticket for this key fail lookup.
        Key5 ticket = flow.listener = new Key5(epoch, seq, key);
        Set pendingTasks = flow.pendingTasks;
        flow.phase = phase;
        flow.sinceMark = this.sequence;
        // Snapshot of the backoff's failure marker; release charges backoff for this ticket only
        // if no other failure has moved the marker since.
        flow.windowMin = backoffState.lastFailureTime;
        // ackPos is the grant deadline: tick revokes the ticket once the clock reaches it.
        flow.ackPos = ackPos;
        flow.paused = phase == RelationState.OPENING;
        // Clearing reset lets countRevocation count a timeout of this new ticket once.
        flow.reset = false;
        if (pendingTasks.contains(EntryFlag.TABLE)) {
            long touch = flow.lastTouch;
            // This increment and the one below saturate at Long.MAX_VALUE instead of overflowing.
            if (touch < Long.MAX_VALUE) flow.lastTouch = touch + 1;
        }
        if (pendingTasks.isEmpty() && priorityKeys.containsKey(key)) {
            long created = flow.createdAt;
            if (created < Long.MAX_VALUE) flow.createdAt = created + 1;
        }
        return ticket;
    }

    public final synchronized boolean canRenew(Key5 ticket) {
        ticket.getClass();
        FlowState flow = lookup(ticket);
        // 500 ms is the same idle threshold tick applies; readPos is refreshed by advance, extend,
        // clearFlag and a quiesce abort.
        return flow != null && flow.origin != null && isRevocable(flow) && currentTime() - flow.readPos >= 500L;
    }

    /** release under the name the revoke path calls it by, once the ticket's session is revoked. */
    public final boolean markClosed(Key5 ticket, boolean force) {
        return release(ticket, force);
    }

    public final synchronized boolean release(Key5 ticket, boolean force) {
        ticket.getClass();
        FlowState flow = lookup(ticket);
        // A grant whose deadline has passed counts as a revocation even when release is not
        // forced.
        if (isController && flow != null && ByteArrays.setOf(new RelationState[]{RelationState.RESERVED, RelationState.OPENING}).contains(flow.phase) && currentTime() >= flow.ackPos) {
            countRevocation(flow);
        }
        boolean removed;
        // Only controllers track reserved tickets, so in the other mode removed stays false.
        if (isController) removed = reservedTickets.remove(ticket); else removed = false;
        // For an unknown or stale ticket the result only reports whether it was still reserved.
        if (flow == null) return removed;
        // Backoff is charged only for a forced release of an opening grant, or of a reserved
        // ticket that was opened paused.
        if (force && (flow.phase == RelationState.OPENING || removed && flow.paused)) {
            RetryBackoff backoff = this.backoffState;
            long now = currentTime();
            long windowMin = flow.windowMin;
            long lastFailure = backoff.lastFailureTime;
            // Example: stage 8 and failureCount 0 become stage 4, nextRetryTime now plus
            // DELAYS_MILLIS[0] and failureCount 1; a stage of 1 stays 1, and from three failures
            // on the index stays 3.
            if (windowMin == lastFailure) {
                backoff.lastFailureTime = Math.addExact(lastFailure, 1L);
                backoff.stage = Math.max(1, backoff.stage / 2);
                long[] delays = RetryBackoff.DELAYS_MILLIS;
                int failures = backoff.failureCount;
                backoff.nextRetryTime = Math.addExact(now, delays[failures > 3 ? 3 : failures]);
                int nextCount = backoff.failureCount + 1;
                backoff.failureCount = nextCount <= 3 ? nextCount : 3;
            }
        }
        // reset moves the flow to RETRY or DORMANT and schedules its next attempt.
        reset(flow);
        return true;
    }

    /**
     * Deactivating a ticket releases it as release does without force, so no backoff is charged;
     * tickets are only ever activated by openTicket.
     */
    public final void setActive(Key5 ticket, boolean active) {
        if (!active) {
            release(ticket, false);
        }
    }

    public final boolean extend(Key5 ticket, long deadline) {
        synchronized (this) {
            ticket.getClass();
            FlowState flow = lookup(ticket);
            if (flow != null) {
                if (flow.origin != null) {
                    long previousLimit = flow.bytesLimit;
                    // The new bytesLimit may not shrink and may not pass bytesQueued: with
                    // bytesLimit 10 and bytesQueued 20, extend(15) succeeds and extend(25) fails.
                    if (deadline <= flow.bytesQueued && previousLimit <= deadline) {
                        flow.bytesLimit = deadline;
                        flow.readPos = currentTime();
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public final synchronized void raiseLimit(long limit, String key) {
        key.getClass();
        FlowState flow = (FlowState) MapExtensions.W0(entries, key);
        // limit must be positive and at least bytesQueued, otherwise IllegalArgumentException.
        if (limit > 0L) {
            long current = flow.bytesQueued;
            if (limit >= current) {
                // An unchanged limit leaves timers and bytesSent alone.
                if (limit == current) return;
                flow.bytesQueued = limit;
                // windowMax = now makes the next tick eligible to send a demand signal at once,
                // and retryCount 0 restarts renewBackoffs at 1000 ms.
                flow.windowMax = currentTime();
                flow.retryCount = 0;
                advance(flow);
                return;
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    public final FlowState lookup(Key5 ticket) {
        // A ticket resolves only while active, from the current epoch, and while it is still the
        // flow's newest ticket.
        if (active && ticket.epoch == epoch) {
            FlowState flow = (FlowState) entries.get(ticket.key);
            if (flow != null && Objects2.equal(flow.listener, ticket)) return flow;
        }
        return null;
    }

    public final synchronized void acknowledge(ControlDemand demand) {
        FlowState flow = lookup(demand.origin);
        if (flow == null) return;
        // Only the exact outstanding demand is accepted: the same object, a matching origin tag,
        // and no advance of bytesSent since it was issued.
        if (flow.phase != RelationState.QUIESCING || flow.cause != demand || !Objects2.equal(flow.origin, demand.tag) || flow.bytesSent != demand.sequence) return;
        flow.cause = null;
        flow.phase = RelationState.ACTIVE;
    }

    public final synchronized void update(long limit, long expected, String key) {
        key.getClass();
        FlowState flow = (FlowState) MapExtensions.W0(entries, key);
        // Example with bytesQueued 10: update(12, 0, k) goes through raiseLimit, update(12, 12, k)
        // sets both fields to 12, and update(12, 5, k) or update(8, 0, k) throws.
        if (limit <= 0L || limit < flow.bytesQueued) throw new IllegalArgumentException("Failed requirement.");
        if (expected != 0L && expected != limit) throw new IllegalArgumentException("Failed requirement.");
        if (expected == 0L) {
            raiseLimit(limit, key);
        } else {
            // Read before bytesQueued changes, so readPos is refreshed only if a backlog already
            // existed.
            boolean hasBacklog = flow.hasBacklog();
            flow.bytesQueued = limit;
            flow.bytesLimit = limit;
            if (hasBacklog) flow.readPos = currentTime();
        }
    }

    /** clearFlag under the name a peer removal calls it by. */
    public final void update(String key, EntryFlag flag, long expectedEpoch) {
        clearFlag(key, flag, expectedEpoch);
    }

    /** update under the name a journal commit calls it by: the entry's version and count. */
    public final void commit(long version, int count, String key) {
        // The int count widens to the expected value, so a nonzero count must equal version or
        // update throws.
        update(version, count, key);
    }

    public final long currentTime() {
        Number number = (Number) clock.get();
        long longValue = number.longValue();
        // Equal readings are accepted; only a strictly smaller one trips the reset below.
        if (longValue >= lastClockReading) {
            lastClockReading = longValue;
            return number.longValue();
        }
        // A clock running backwards drops all entries and starts a new epoch.
        active = false;
        // Bumping the epoch makes lookup reject every ticket issued before it.
        epoch = Math.addExact(epoch, 1L);
        leaderId = null;
        entries.clear();
        quarantine = Empty2.INSTANCE;
        ThrowHelpers.throwIllegalState("Monotonic clock required; CONTROL demand authority revoked");
        return 0L;
    }

    public final ArrayList drainQueue(long now) {
        Iterable iterable = entries.entrySet();
        iterable.getClass();
        ArrayList list = new ArrayList();
        for (Object item : iterable) {
            Object entryCast;
            Object entryRef = entryCast = item;
            Map.Entry entry = (Map.Entry) entryCast;
            // Only QUEUED and RETRY entries are candidates for a grant.
            if (ByteArrays.setOf(new RelationState[]{RelationState.QUEUED, RelationState.RETRY}).contains(((FlowState) entry.getValue()).phase)) {
                list.add(entryRef);
            }
        }
        KeyExtractor keyExtractor = new KeyExtractor(10);
        ChainedComparator primary = new ChainedComparator(1, keyExtractor);
        int offset = 0;
        // Base order for every candidate; the two passes below only permute entries within the
        // positions they already hold.
        List sorted = ListUtil.sortedWith(list, new ChainedComparator(0, primary));
        ArrayList ordered = new ArrayList(sorted);
        // Priority and quarantined entries are re-sorted among their own positions.
        if (!priorityKeys.isEmpty()) {
            ListIndices range = Lists.indices(ordered);
            ArrayList matched = new ArrayList();
            Iterator iterator = range.iterator();
            while (true) {
                IndexIterator it = (IndexIterator) iterator;
                if (!it.hasNext) break;
                Object index = it.next();
                Object indexCopy = index;
                Object entryObj = ordered.get(((Number) index).intValue());
                entryObj.getClass();
                Map.Entry entry = (Map.Entry) entryObj;
                Object keyObj = entry.getKey();
                keyObj.getClass();
                String key = (String) keyObj;
                Object value = entry.getValue();
                value.getClass();
                FlowState flow = (FlowState) value;
                // A priority entry qualifies with no pending tasks, a backlog or closing flag, a
                // passed writePos and its key in priorityKeys.
                if (flow.pendingTasks.isEmpty() && (flow.hasBacklog() || flow.closing) && now >= flow.writePos && priorityKeys.containsKey(key)) {
                    matched.add(indexCopy);
                }
            }
            ArrayList toSort = new ArrayList(CollectionUtil.sizeOrDefault(matched));
            int matchedCount = matched.size();
            int pos = 0;
            while (pos < matchedCount) {
                Object index = matched.get(pos);
                pos++;
                toSort.add((Map.Entry) ordered.get(((Number) index).intValue()));
            }
            KeyExtractor sizeKey = new KeyExtractor(8);
            List sortedEntries = ListUtil.sortedWith(toSort, new OrderingAdapter(sizeKey, this, 0));
            int matchedSize = matched.size();
            int pos2 = 0;
            int pos3 = 0;
            while (pos3 < matchedSize) {
                Object index = matched.get(pos3);
                pos3++;
                int next = pos2 + 1;
                if (pos2 < 0) {
                    Lists.throwIndexOverflow();
                    throw null;
                }
                // Sorted entries go back into the matched slots in order: for [A, B, C, D] with B
                // and D matched and sorted as [D, B], the result is [A, D, C, B].
                ordered.set(((Number) index).intValue(), sortedEntries.get(pos2));
                pos2 = next;
            }
        }
        if (!quarantine.isEmpty()) {
            ListIndices range = Lists.indices(ordered);
            ArrayList matched = new ArrayList();
            Iterator iterator = range.iterator();
            while (true) {
                IndexIterator it = (IndexIterator) iterator;
                if (!it.hasNext) break;
                Object index = it.next();
                Object indexCopy = index;
                Object entryObj = ordered.get(((Number) index).intValue());
                entryObj.getClass();
                Map.Entry entry = (Map.Entry) entryObj;
                Object keyObj = entry.getKey();
                keyObj.getClass();
                String key = (String) keyObj;
                Object value = entry.getValue();
                value.getClass();
                FlowState flow = (FlowState) value;
                // Quarantined entries qualify with the TABLE flag pending, a passed writePos and
                // their key in quarantine.
                if (flow.pendingTasks.contains(EntryFlag.TABLE) && now >= flow.writePos && quarantine.containsKey(key)) {
                    matched.add(indexCopy);
                }
            }
            ArrayList toSort = new ArrayList(CollectionUtil.sizeOrDefault(matched));
            int matchedCount = matched.size();
            int pos = 0;
            while (pos < matchedCount) {
                Object index = matched.get(pos);
                pos++;
                toSort.add((Map.Entry) ordered.get(((Number) index).intValue()));
            }
            KeyExtractor ageKey = new KeyExtractor(9);
            List sortedEntries = ListUtil.sortedWith(toSort, new OrderingAdapter(ageKey, this, 1));
            int matchedSize = matched.size();
            int pos2 = 0;
            while (pos2 < matchedSize) {
                Object index = matched.get(pos2);
                pos2++;
                int next = offset + 1;
                if (offset < 0) {
                    Lists.throwIndexOverflow();
                    throw null;
                }
                ordered.set(((Number) index).intValue(), sortedEntries.get(offset));
                offset = next;
            }
        }
        // The elements are the map's own entries, so changes to their FlowState values act on
        // entries directly.
        return ordered;
    }

    public final synchronized List getActiveLeases() {
        if (!isController || !active) return EmptyListType.S;
        long now = currentTime();
        ArrayList drained = drainQueue(now);
        ArrayList leases = new ArrayList();
        int size = drained.size();
        int pos = 0;
        int pos2 = 0;
        while (pos2 < size) {
            Object o = drained.get(pos2);
            pos2++;
            FlowState value = (FlowState) ((Map.Entry) o).getValue();
            // Only entries with work whose retry time has passed are listed.
            if (value.hasWork() && now >= value.writePos) {
                leases.add(o);
            }
        }
        int leaseCount = CollectionUtil.sizeOrDefault(leases);
        ArrayList result = new ArrayList(leaseCount);
        int size1 = leases.size();
        while (pos < size1) {
            Object o = leases.get(pos);
            pos++;
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            FlowState value = (FlowState) entry.getValue();
            value.getClass();
            long epochValue = this.epoch;
            long bytesSent = value.bytesSent;
            // advance stamps deadline in controller mode on first progress, and reset clears it
            // when no work remains.
            if (value.deadline == null) throw new IllegalStateException("Required value was null.");
            Object lock = value.lock;
            // These are the fields reserve re-checks, so a snapshot goes stale as soon as advance
            // bumps bytesSent.
            result.add(new LeaseSnapshot(key, epochValue, bytesSent, lock));
        }
        return result;
    }

    public final synchronized List tick() {
        if (!active) return EmptyListType.S;
        ArrayList actions = new ArrayList();
        long now = currentTime();
        for (Map.Entry entry : (java.util.Set<Map.Entry>) entries.entrySet()) {
            String key = (String) entry.getKey();
            FlowState flow = (FlowState) entry.getValue();
            RelationState phase = flow.phase;
            // A grant not acknowledged by ackPos is revoked: controllers keep the ticket but fence
            // the flow, while the other mode resets it for retry.
            if ((phase == RelationState.OPENING || (isController && phase == RelationState.RESERVED)) && now >= flow.ackPos) {
                countRevocation(flow);
                Key5 ticket = flow.listener;
                if (ticket == null) throw new IllegalStateException("Required value was null.");
                actions.add(new ReleaseAction(ticket, null));
                if (isController) {
                    flow.phase = RelationState.FENCING;
                } else {
                    reset(flow);
                }
            } else if (isController && phase == RelationState.RESERVED && !flow.hasWork()) {
                flow.phase = RelationState.FENCING;
                Key5 ticket = flow.listener;
                if (ticket == null) throw new IllegalStateException("Required value was null.");
                actions.add(new ReleaseAction(ticket, null));
            }
            // With work waiting and no lease origin, a demand signal is sent for the queued byte
            // count, then repeated on the renewBackoffs schedule.
            if ((flow.hasBacklog() || !flow.pendingTasks.isEmpty()) && flow.origin == null && now >= flow.windowMax) {
                long bytesQueued = flow.bytesQueued;
                actions.add(new ControlDemandSignal(bytesQueued, key));
                long[] delays = renewBackoffs;
                int attempts = flow.retryCount;
                int cap = 4;
                // Example: retryCount 0 sets the next signal 1000 ms out and count 1; at 4 it is
                // 10000 ms and stays 4.
                flow.windowMax = delays[attempts > 4 ? 4 : attempts] + now;
                if (++attempts <= 4) cap = attempts;
                flow.retryCount = cap;
            }
            RelationState phase2 = flow.phase;
            RelationState quiescing = RelationState.QUIESCING;
            // A quiesce demand not acknowledged by lastId is aborted and the flow returns to
            // ACTIVE.
            if (phase2 == quiescing && now >= flow.lastId) {
                ControlDemand demand = flow.cause;
                if (demand == null) throw new IllegalStateException("Required value was null.");
                actions.add(new AbortQuiet(demand));
                flow.cause = null;
                phase2 = RelationState.ACTIVE;
                flow.phase = phase2;
                // Setting readPos to now keeps the check below from re-quiescing this flow in the
                // same tick.
                flow.readPos = now;
            }
            if (phase2 == RelationState.ACTIVE && isRevocable(flow) && now - flow.readPos >= 500L) {
                Key5 ticket = flow.listener;
                if (ticket == null) throw new IllegalStateException("Required value was null.");
                String origin = flow.origin;
                if (origin == null) throw new IllegalStateException("Required value was null.");
                long bytesSent = flow.bytesSent;
                ControlDemand demand = flow.cause = new ControlDemand(ticket, origin, bytesSent);
                flow.phase = quiescing;
                // The quiesce demand is given 2000 ms before a later tick aborts it.
                flow.lastId = 2000L + now;
                actions.add(new RenewAction(demand));
            }
        }
        // Controllers never grant from tick; their grants come through reserve.
        if (isController) return actions;
        Collection collection = entries.values();
        collection.getClass();
        int openingCount;
        if (collection.isEmpty()) {
            openingCount = 0;
        } else {
            Iterator iterator = collection.iterator();
            openingCount = 0;
            while (iterator.hasNext()) {
                // Grants already OPENING count against the backoff stage.
                if (((FlowState) iterator.next()).phase == RelationState.OPENING && ++openingCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
        }
        ArrayList drained = drainQueue(now);
        int size = drained.size();
        int pos = 0;
        while (pos < size) {
            Object o = drained.get(pos);
            pos++;
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            FlowState value = (FlowState) entry.getValue();
            RetryBackoff backoff = this.backoffState;
            // break rather than continue, since the condition only gets stricter: with stage 2 and
            // one grant opening, one new grant is issued and the loop then stops.
            if ((now >= backoff.nextRetryTime && openingCount < backoff.stage ? 1 : 0) == 0) break;
            if (!value.hasWork()) {
                // A queued entry with no work left becomes DORMANT instead of being granted.
                value.phase = RelationState.DORMANT;
            } else if (now >= value.writePos) {
                // A new grant must be acknowledged within 8000 ms or the next tick revokes it.
                Key5 ticket = openTicket(key, value, 8000L + now, RelationState.OPENING);
                actions.add(new GrantEvent(ticket));
                openingCount++;
            }
        }
        return actions;
    }

    public final void countRevocation(FlowState flow) {
        // The reset flag limits counting to once per ticket; openTicket clears it, and the count
        // saturates at Long.MAX_VALUE.
        if (!flow.reset) {
            flow.reset = true;
            long count = this.revocationCount;
            if (count < Long.MAX_VALUE) this.revocationCount = count + 1;
        }
    }

    public final synchronized ReleaseAction remove(String key) {
        key.getClass();
        quarantine = MapExtensions.Z0(quarantine, key);
        priorityKeys = MapExtensions.Z0(priorityKeys, key);
        FlowState flow = (FlowState) entries.remove(key);
        ReleaseAction action = null;
        if (flow != null) {
            Key5 ticket = flow.listener;
            if (ticket != null) action = new ReleaseAction(ticket, null);
        }
        return action;
    }

    public final Key5 reserve(LeaseSnapshot snapshot, long deadline, int limit) {
        synchronized (this) {
            // A negative limit throws IllegalArgumentException; otherwise a failed check returns
            // null.
            if (limit < 0) throw new IllegalArgumentException("Failed requirement.");
            if (isController && active && snapshot.epoch == this.epoch) {
                long now = currentTime();
                FlowState flow = (FlowState) entries.get(snapshot.key);
                if (flow != null) {
                    // The snapshot must still match the flow (same lock object and bytesSent), the
                    // flow must be grantable now, and the deadline must fall in (now, now + 8000].
                    if (snapshot.lock == flow.lock && snapshot.bytesSent == flow.bytesSent && ByteArrays.setOf(new RelationState[]{RelationState.QUEUED, RelationState.RETRY}).contains(flow.phase) && flow.hasWork() && now >= flow.writePos && deadline > now && deadline - now <= 8000L) {
                        RetryBackoff backoff = this.backoffState;
                        // limit acts as a floor on the concurrency count: stage 3 with one
                        // reserved ticket and limit 2 gives 2 < 3, so the ticket is granted.
                        int max = Math.max(reservedTickets.size(), limit);
                        if (now >= backoff.nextRetryTime && max < backoff.stage) {
                            Key5 ticket = openTicket(snapshot.key, flow, deadline, RelationState.RESERVED);
                            // Sequence numbers are unique, so a new ticket is never already in the
                            // set.
                            if (!reservedTickets.add(ticket)) throw new IllegalStateException("Check failed.");
                            return ticket;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final void reset(FlowState flow) {
        int hadLease;
        // A non-null origin means the flow held a lease, which selects the fixed 1000 ms retry
        // below.
        if (flow.origin != null) hadLease = 1; else hadLease = 0;
        flow.listener = null;
        flow.origin = null;
        flow.cause = null;
        flow.finished = false;
        flow.phase = flow.hasWork() ? RelationState.RETRY : RelationState.DORMANT;
        if (flow.hasWork()) {
            long[] backoffs = acquireBackoffs;
            int attempts = flow.weight;
            int cap = 4;
            // Example: weight 2 without a prior lease gives base 2000, writePos in [now, now +
            // 2000] and weight 3; with a lease writePos is now + 1000 and weight is unchanged.
            long base = backoffs[attempts > 4 ? 4 : attempts];
            // Without a prior lease the retry delay is a jittered value in [0, base].
            flow.writePos = currentTime() + (hadLease != 0 ? 1000L : FieldElement.clamp(((Number) comparator.invoke(Long.valueOf(base))).longValue(), 0L, base));
            if (hadLease == 0) {
                int nextWeight = flow.weight + 1;
                flow.weight = nextWeight <= 4 ? nextWeight : cap;
            }
        } else if (isController) {
            // Clearing deadline lets the next advance restamp it.
            flow.deadline = null;
        }
    }

    public final synchronized Long getExpiry(Key5 ticket) {
        ticket.getClass();
        FlowState flow = lookup(ticket);
        return flow != null ? Long.valueOf(flow.bytesSent) : null;
    }

    public final synchronized void clearFlag(String key, EntryFlag flag, long expectedEpoch) {
        key.getClass();
        if (active && epoch == expectedEpoch) {
            FlowState flow = (FlowState) MapExtensions.W0(entries, key);
            // Clearing a flag that was set counts as progress and restarts the 500 ms idle timer.
            if (flow.pendingTasks.remove(flag)) flow.readPos = currentTime();
        }
    }

    public final void advance(FlowState flow) {
        // Each advance bumps bytesSent, which invalidates outstanding snapshots and quiesce
        // demands for this flow.
        flow.bytesSent = Math.addExact(flow.bytesSent, 1L);
        flow.finished = false;
        long now = flow.readPos = currentTime();
        flow.cause = null;
        if (isController && flow.deadline == null) flow.deadline = now;
        if (!active) return;
        int ordinal = flow.phase.ordinal();
        RelationState next;
        // The constant at ordinal 0 moves to QUEUED, those at ordinals 4 and 5 move to ACTIVE, and
        // any other phase is kept.
        if (ordinal != 0) {
            if (ordinal == 4 || ordinal == 5) {
                next = RelationState.ACTIVE;
            } else {
                next = flow.phase;
            }
        } else {
            next = RelationState.QUEUED;
        }
        next.getClass();
        flow.phase = next;
    }
}
