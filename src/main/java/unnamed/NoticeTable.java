/*
 * Tracks receipt entries (SecretBuffer values), a bounded queue of pending ChunkFrame tasks and a
 * generation counter. submit only accepts frames stamped with the current generation. reset and
 * close raise the counter so frames stamped earlier are cancelled. resetEntry puts a failed entry
 * back to IDLE and delays its next try with capped exponential backoff. verifyReceipt copies the
 * session keys and passes them to matchReceipt, which marks the first POST entry that passes every
 * check as DONE.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;

public final class NoticeTable implements AutoCloseable {
    public final LinkedHashMap entries;
    public final ArrayBlockingQueue pendingQueue;
    public final Task clock;
    public final Task wakeup;
    public final SessionKeyDeriver lock;

    /**
     * Raised by close and reset; submit cancels any frame whose generation differs.
     */
    public volatile long generation;
    /**
     * Set when the queue is full. isReady then reports false until close clears it, and reset
     * leaves it set.
     */
    public volatile boolean overflowed;

    public PairRequest currentTask;
    public RelayNotifyClient pendingTimer;

    public NoticeTable(Task clock, Task wakeup) {
        this.clock = clock;
        this.wakeup = wakeup;
        this.entries = new LinkedHashMap();
        // Capacity 32; the 33rd pending frame fails offer and sets overflowed.
        this.pendingQueue = new ArrayBlockingQueue(32);
        this.lock = new SessionKeyDeriver();
    }

    @Override
    public void close() {
        // The counter is raised before the queue is drained, so frames stamped with the old
        // generation are cancelled on submit.
        this.generation++;
        this.pendingTimer = null;
        Iterator iterator = ResourceUtils.valuesIterator(this.entries);
        while (iterator.hasNext()) {
            ((SecretBuffer) iterator.next()).close();
        }
        this.entries.clear();
        if (this.currentTask != null) {
            this.currentTask.close();
        }
        this.currentTask = null;
        this.overflowed = false;
        ChunkFrame task;
        while ((task = (ChunkFrame) this.pendingQueue.poll()) != null) {
            task.cancel();
        }
    }

    public void reset() {
        this.generation++;
        this.pendingTimer = null;
        ChunkFrame task;
        while ((task = (ChunkFrame) this.pendingQueue.poll()) != null) {
            task.cancel();
        }
        // DONE entries are kept as they are; every other entry is wiped and made IDLE, with its
        // next time set to now, so unlike resetEntry it gets no delay.
        for (Object resourceEntry : (Iterable<SecretBuffer>) this.entries.values()) {
            SecretBuffer entry = (SecretBuffer) resourceEntry;
            if (entry.status != ReceiptPhase.DONE) {
                entry.wipe();
                entry.status = ReceiptPhase.IDLE;
                entry.timestampB = ((Number) this.clock.invoke()).longValue();
            }
        }
    }

    public void resetEntry(SecretBuffer entry) {
        entry.wipe();
        entry.status = ReceiptPhase.IDLE;
        long currentTime = ((Number) this.clock.invoke()).longValue();
        int shift = Math.min(entry.state, 4);
        long offset = (long) 1000;
        // This parses as (offset * 2) << shift: state 0 gives 2000, state 3 gives 16000 and state
        // 4 gives 32000 clock units.
        long backoff = offset * 2 << shift;
        // The cap of 30000 applies only from state 4 upward, where 32000 is cut to 30000.
        long delay = Math.min(offset * 30, backoff);
        entry.timestampB = currentTime + delay;
        // state counts consecutive resets and stops at 5, while shift above is capped at 4.
        entry.state = Math.min(5, entry.state + 1);
    }

    public boolean isReady() {
        if (this.overflowed || this.currentTask == null) {
            return false;
        }
        DispatchTask check = (DispatchTask) this.currentTask.context;
        Object result;
        try {
            // The check is expected to return a Boolean; a thrown exception is wrapped as a
            // Failure.
            result = check.execute();
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // a failing check counts as not ready
        return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }

    public void submit(ChunkFrame task) {
        if (task.generation != this.generation) {
            task.cancel();
            return;
        }
        // offer does not block; a full queue cancels the frame rather than waiting.
        if (!this.pendingQueue.offer(task)) {
            task.cancel();
            this.overflowed = true;
        }
        // Wakeup runs after an accepted or overflowed frame, but not after a stale one, which
        // returns early.
        this.wakeup.invoke();
    }

    public void verifyReceipt(SessionKeys keys) throws NoSuchAlgorithmException {
        if (!isReady() || keys.type != NotificationType.RECEIPT) {
            return;
        }
        byte[] sendCopy = keys.getSendKey();
        byte[] recvCopy = keys.getRecvKey();
        byte[] macKey;
        // Checking closed and copying extraKey under the same monitor on keys means the copy is
        // never taken after close.
        synchronized (keys) {
            if (keys.closed) {
                throw new IllegalStateException("Check failed.");
            }
            macKey = Arrays.copyOf(keys.extraKey, keys.extraKey.length);
        }
        try {
            matchReceipt(sendCopy, recvCopy, macKey);
        } finally {
            Arrays.fill(sendCopy, (byte) 0);
            Arrays.fill(recvCopy, (byte) 0);
            Arrays.fill(macKey, (byte) 0);
        }
    }

    public void matchReceipt(byte[] key1, byte[] key2, byte[] macKey) throws NoSuchAlgorithmException {
        // Checked again because matchReceipt can also be called directly.
        if (!isReady()) {
            return;
        }
        for (Object resourceEntry : (Iterable<SecretBuffer>) this.entries.values()) {
            SecretBuffer entry = (SecretBuffer) resourceEntry;
            if (entry.status != ReceiptPhase.POST) {
                continue;
            }
            byte[] rootHash = entry.config.deriveKey();
            boolean rootMatch;
            try {
                rootMatch = MessageDigest.isEqual(key1, rootHash);
            } finally {
                // The derived root hash is zeroed right after the comparison.
                Arrays.fill(rootHash, (byte) 0);
            }
            byte[] challengeBytes = entry.secretBytesAlt;
            // An entry matches only if it has challenge bytes, key1 equals its root hash, key2
            // equals the SHA-256 of the challenge, the clock is still below entry.counter, the
            // binding accepts the digest check and the table is still ready. Short-circuiting
            // means applyTo runs only after the earlier checks pass.
            if (challengeBytes == null
                || !rootMatch
                || !MessageDigest.isEqual(key2, MessageDigest.getInstance("SHA-256").digest(challengeBytes))
                || ((Number) this.clock.invoke()).longValue() >= entry.counter
                || !(Boolean) ((NoticeKeyBinding) entry.resource.closeable).applyTo(new NoteDigestCheck(challengeBytes, macKey, this.lock))
                || !isReady()) {
                continue;
            }
            // Only the first matching entry is completed; later entries stay untouched.
            entry.wipe();
            entry.status = ReceiptPhase.DONE;
            return;
        }
    }

    @Override
    public String toString() {
        // Returns fixed text, so no field contents show up in logs.
        return "SocialTableEntryNotices(REDACTED)";
    }
}
