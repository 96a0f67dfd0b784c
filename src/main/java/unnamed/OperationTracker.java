/*
 * Tracks one time-limited operation window per peer id, in an insertion-ordered map capped at 128
 * peers. open, getActive and tryComplete each call now() first. now() reads the clock and revokes
 * it for good on a negative or backwards reading, then sweeps every slot through expireSlot so
 * overdue windows and passed retry times become FAILED. open creates or reissues windows with
 * fresh sequence ids and 30 s deadlines, getActive renews windows near expiry, and tryComplete
 * marks a matching window COMPLETED. The failure and retry counters stop at Long.MAX_VALUE instead
 * of wrapping.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class OperationTracker {
    public final Serializable peers;
    public final Object clock;
    public long sequence;
    public Object lastTime;
    public boolean clockValid;
    public long failureCount;
    public long retryCount;

    public OperationTracker(ShareSession shareSession, String peers, String dispatchBarrierId, long dispatchLaneMinSpace, long dispatchLaneMaxInflight, long dispatchPayloadBudget, boolean lastTime) {
        this.clock = shareSession;
        this.peers = peers;
        this.lastTime = dispatchBarrierId;
        this.sequence = dispatchLaneMinSpace;
        this.failureCount = dispatchLaneMaxInflight;
        this.retryCount = dispatchPayloadBudget;
        this.clockValid = lastTime;
    }

    /**
     * Starts with an empty peer map, sequence 0 and no previous clock reading; clock must return a
     * Number of milliseconds.
     */
    public OperationTracker(Task clock) {
        this.clock = clock;
        this.peers = new LinkedHashMap();
        this.clockValid = true;
    }

    public Window2 newHandle(long deadline) {
        // Ids strictly increase from 1, and addExact throws rather than wrapping if the sequence
        // passes Long.MAX_VALUE.
        long id = this.sequence = Math.addExact(this.sequence, 1L);
        return new Window2(id, deadline);
    }

    /**
     * Two independent checks each add one failure. An ACTIVE slot at or past its deadline turns
     * FAILED with failedAt set to the deadline, and a retryAt at or before j is cleared and also
     * turns FAILED, keeping the later of failedAt and retryAt. For example, deadline 1000, retryAt
     * 1500 and j 2000 end with failedAt 1500 and failureCount raised by 2.
     */
    public void expireSlot(OperationSlot slot, long j) {
        if (slot.state == SlotState.ACTIVE && j >= slot.window.deadlineMillis) {
            slot.state = SlotState.FAILED;
            slot.failedAt = slot.window.deadlineMillis;
            long j2 = this.failureCount;
            if (j2 < Long.MAX_VALUE) {
                this.failureCount = j2 + 1L;
            }
        }
        Number number = slot.retryAt;
        boolean z = false;
        if (number != null) {
            long jLongValue = number.longValue();
            if (j >= jLongValue) {
                slot.retryAt = null;
                slot.state = SlotState.FAILED;
                Long l = slot.failedAt;
                slot.failedAt = Math.max(l != null ? l.longValue() : jLongValue, jLongValue);
                z = true;
            }
        }
        if (z) {
            long j3 = this.failureCount;
            if (j3 < Long.MAX_VALUE) {
                this.failureCount = j3 + 1L;
            }
        }
    }

    public synchronized Window2 getActive(String peerId) {
        if (!TransportErrorCode.isValid(peerId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long currentTime = now();
        OperationSlot operationSlot = (OperationSlot) ((LinkedHashMap) this.peers).get(peerId);
        if (operationSlot == null || operationSlot.state != SlotState.ACTIVE) {
            return null;
        }
        // A window that is not renewed and has no pending retry is reissued once fewer than 12 s
        // remain. At time 100000 with deadline 110000, the new deadline is 130000 under a new id.
        // renewed stays false, so later calls can extend the window again.
        if (!operationSlot.renewed && operationSlot.retryAt == null && operationSlot.window.deadlineMillis - currentTime < 12000L) {
            operationSlot.window = newHandle(Math.addExact(currentTime, 30000L));
            operationSlot.state = SlotState.ACTIVE;
            operationSlot.renewed = false;
            operationSlot.failedAt = null;
        }
        return operationSlot.window;
    }

    public long now() {
        if (this.clockValid) {
            long currentTime;
            try {
                currentTime = ((Number) ((Task) this.clock).invoke()).longValue();
            } catch (Exception e) {
                // The clock is disabled before its exception propagates, so every later call fails
                // with the revoked message.
                this.clockValid = false;
                throw e;
            }
            // A reading is accepted only if it is non-negative and not below the previous reading;
            // equal readings pass.
            if (currentTime >= 0L) {
                Number number = (Long) this.lastTime;
                if (number == null || currentTime >= number.longValue()) {
                    this.lastTime = currentTime;
                    Iterator itValueIterator = ResourceUtils.valuesIterator((LinkedHashMap) this.peers);
                    while (itValueIterator.hasNext()) {
                        OperationSlot slot = (OperationSlot) itValueIterator.next();
                        slot.getClass();
                        expireSlot(slot, currentTime);
                    }
                    return currentTime;
                }
            }
            this.clockValid = false;
            ThrowHelpers.throwIllegalState("Suspend-aware monotonic operation clock required");
            return 0L;
        }
        ThrowHelpers.throwIllegalState("Opening operation clock revoked");
        return 0L;
    }

    /**
     * With exhaust set, open never creates or reissues a window: it returns the active window or
     * null.
     */
    public synchronized Window2 open(String peerId, boolean exhaust) {
        Window2 operationTokenHandle;
        peerId.getClass();
        if (!TransportErrorCode.isValid(peerId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long currentTime = now();
        LinkedHashMap peerMap = (LinkedHashMap) this.peers;
        OperationSlot operationSlot = (OperationSlot) peerMap.get(peerId);
        if (operationSlot == null) {
            if (exhaust) {
                return null;
            }
            // A new peer is refused once 128 slots exist; slots are never removed here, so the cap
            // counts every peer ever opened.
            if (peerMap.size() >= 128) {
                throw new IllegalStateException("Opening operation peer capacity");
            }
            Window2 windowNewHandle = newHandle(Math.addExact(currentTime, 30000L));
            peerMap.put(peerId, new OperationSlot(windowNewHandle, false));
            return windowNewHandle;
        }
        if (operationSlot.state == SlotState.ACTIVE) {
            return operationSlot.window;
        }
        if (exhaust) {
            return null;
        }
        // A FAILED slot is held back for 1000 ms after failedAt. With failedAt 5000, a call at
        // 5600 returns null and one at 6000 reissues.
        if (operationSlot.state == SlotState.FAILED) {
            Number number = operationSlot.failedAt;
            if (number == null) {
                throw new IllegalStateException("Required value was null.");
            }
            if (currentTime - number.longValue() < 1000L) {
                return null;
            }
        }
        Long l = operationSlot.retryAt;
        // A pending retryAt, which is later than now after the sweep, becomes the new deadline and
        // marks the slot renewed, so getActive will not extend it. Otherwise the deadline is 30 s
        // ahead.
        operationTokenHandle = newHandle(l != null ? l.longValue() : Math.addExact(currentTime, 30000L));
        // retryCount counts only reissues of FAILED slots that had no retryAt.
        if (operationSlot.state == SlotState.FAILED && l == null) {
            long retries = this.retryCount;
            if (retries < Long.MAX_VALUE) {
                this.retryCount = retries + 1L;
            }
        }
        operationSlot.window = operationTokenHandle;
        SlotState slotState = SlotState.ACTIVE;
        operationSlot.state = slotState;
        operationSlot.renewed = l != null;
        operationSlot.previousLease = operationSlot.lastLease;
        operationSlot.failedAt = null;
        operationSlot.retryAt = null;
        return operationTokenHandle;
    }

    /**
     * Completes only an ACTIVE slot whose id matches and whose deadline is not earlier than the
     * caller's. The callback runs under the tracker lock, and a false result leaves the slot
     * ACTIVE.
     */
    public boolean tryComplete(String peerId, long id, long deadline, Task completion) {
        synchronized (this) {
            peerId.getClass();
            if (deadline <= 0L) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // Called for its sweep, so a window that has already expired is FAILED before the
            // state check.
            now();
            OperationSlot slot = (OperationSlot) ((LinkedHashMap) this.peers).get(peerId);
            if (slot != null) {
                if (slot.state == SlotState.ACTIVE) {
                    Window2 window = slot.window;
                    if (window.id == id && window.deadlineMillis >= deadline) {
                        if (!(Boolean) completion.invoke()) {
                            return false;
                        }
                        slot.state = SlotState.COMPLETED;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
