/*
 * Holds revision-tracked state whose payload depends on kind. Kind 2 maps keys to revisions by
 * identity, and kind 3 is an immutable snapshot of an id list. Kind 4 holds an executor used to
 * schedule refresh checks. Other kinds keep a Boolean flag or a raw list. The synchronized methods
 * serialize access to revision and payload.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RecoveryState {
    public final int kind;
    public Object payload;
    public long revision;

    public RecoveryState(long revision, ArrayList ids, int kind) {
        this.kind = kind;
        switch (kind) {
            case 3:
                this.revision = revision;
                // The ids are copied before wrapping, so later changes to the caller's list do not
                // show in the snapshot.
                List unmodifiableList = Collections.unmodifiableList(new ArrayList(ids));
                this.payload = unmodifiableList;
                return;
            default:
                this.revision = revision;
                this.payload = ids;
        }
    }

    /**
     * Keys are compared by reference, so equal but distinct objects count as separate keys.
     */
    public RecoveryState() {
        this.kind = 2;
        this.payload = new IdentityHashMap();
    }

    public RecoveryState(int kind) {
        this.kind = kind;
    }

    public RecoveryState(ThreadPoolExecutor executor) {
        this.kind = 4;
        this.payload = executor;
    }

    /**
     * True only after reset has cleared the flag at the matching revision. For example,
     * nextRevision from 5 gives 6 with FALSE, so isCurrent(6) is false; reset then gives 7 with
     * null, so isCurrent(7) is true.
     */
    public synchronized boolean isCurrent(long revision) {
        return revision == this.revision && (Boolean) this.payload == null;
    }

    public synchronized boolean matchesRevision(long revision) {
        if (revision == this.revision) {
            return true;
        }
        return false;
    }

    public synchronized long nextRevision() {
        long next;
        // addExact throws ArithmeticException instead of wrapping when the revision is
        // Long.MAX_VALUE.
        next = Math.addExact(this.revision, 1L);
        this.revision = next;
        this.payload = Boolean.FALSE;
        return next;
    }

    public synchronized boolean isSet() {
        return Objects2.areEqual((Boolean) this.payload, Boolean.TRUE);
    }

    /**
     * Bumping the revision here makes any revision handed out earlier stop matching.
     */
    public synchronized void reset() {
        this.revision++;
        this.payload = null;
    }

    public void scheduleCheck(PollState snapshot, Task poll) {
        AtomicBoolean running = snapshot.running;
        if (this.revision < Long.MAX_VALUE) {
            // The running flag admits one check per snapshot; a call made while one is in flight
            // returns at once.
            if (!running.compareAndSet(false, true)) {
                return;
            }
            try {
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.payload;
                RefreshTask task = new RefreshTask(poll, snapshot, 26);
                threadPoolExecutor.execute(task);
                // The new revision is stored in both this state and the snapshot under the lock,
                // once the task has been submitted.
                synchronized (this) {
                    long next = this.revision + 1;
                    this.revision = next;
                    snapshot.revision = next;
                }
                return;
            } catch (RejectedExecutionException e) {
                running.set(false);
                return;
            }
        } else {
            ThrowHelpers.throwIllegalState("Check failed.");
        }
    }

    /**
     * Keys missing from the new list are dropped, and new keys each get a fresh revision, while
     * kept keys retain theirs. From {a:1, b:2} at revision 2, keys [b, c] give {b:2, c:3}.
     */
    public synchronized void updateKeys(List keys) {
        IdentityHashMap identityHashMap = new IdentityHashMap();
        for (Object key : keys) {
            identityHashMap.put(key, Boolean.TRUE);
        }
        Iterator iterator = ((IdentityHashMap) this.payload).keySet().iterator();
        while (iterator.hasNext()) {
            if (!identityHashMap.containsKey(iterator.next())) {
                iterator.remove();
            }
        }
        // A key listed twice gets a revision only the first time, since it is already present at
        // the second occurrence.
        for (Object key : keys) {
            if (!((IdentityHashMap) this.payload).containsKey(key)) {
                long next = this.revision + 1;
                this.revision = next;
                ((IdentityHashMap) this.payload).put(key, Long.valueOf(next));
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return "RecoveryReviewKeys(REDACTED)";
            case 3:
                return "RecoverySupervisorSnapshot(revision=" + this.revision + ", REDACTED)";
            default:
                return super.toString();
        }
    }
}
