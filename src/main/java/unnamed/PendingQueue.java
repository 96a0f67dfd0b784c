/*
 * A queue of pending items with a counter and two rule functions supplied by the owner.
 * removeMatching drops every item the removal rule accepts.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class PendingQueue {
    public static final ContactState[] EVENT_TYPES = {ContactState.CURRENT_TABLE, ContactState.CURRENT_TABLE, ContactState.CURRENT_TABLE, ContactState.PENDING, ContactState.CONTACT, ContactState.NOTE, ContactState.DATA};
    /**
     * Set to 0 alongside clearing the queue during shutdown.
     */
    public int pendingCount;
    public final MultiFunction removalRule;
    public final MultiFunction timeoutRule;
    public final ArrayDeque queue = new ArrayDeque();

    public PendingQueue(MultiFunction timeoutRule, MultiFunction removalRule) {
        this.timeoutRule = timeoutRule;
        this.removalRule = removalRule;
    }

    /**
     * Walks the queue once and removes each item for which the removal rule returns true, using
     * the iterator so removal is allowed while walking.
     */
    public final void removeMatching() {
        Iterator it = this.queue.iterator();
        it.getClass();
        while (it.hasNext()) {
            if ((Boolean) this.removalRule.apply(it.next())) {
                it.remove();
            }
        }
    }
}
