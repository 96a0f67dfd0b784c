/*
 * Runs one of two steps on a slot shared through DualHolder, whose first field is the lock and
 * whose second field holds the current TlsRecordCipher node. Kind 0 empties the slot if it still
 * holds this node and the node has not started. Any other kind claims the node by setting running,
 * then runs its secondary Task outside the lock. Afterwards, under the lock, it either puts a new
 * node built from the same task and callback into the slot when rerun is set, or empties the slot.
 * Any new node is then dispatched.
 */
package unnamed;

public final class ReleaseTask implements Task {

    public final int kind;

    public final DualHolder owner;

    public final TlsRecordCipher node;


    public ReleaseTask(DualHolder owner, TlsRecordCipher node, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.node = node;
    }


    @Override
    public final Object run() {
        DualHolder holder;
        TlsRecordCipher node;
        TlsRecordCipher next = null;
        switch (this.kind) {
            case 0:
                holder = this.owner;
                node = this.node;
                synchronized (holder.first) {
                    // Clears only an idle node that is still in the slot, so a node that is
                    // running or has been replaced is left alone.
                    if (((TlsRecordCipher) holder.second) == node && !node.running) {
                        holder.second = null;
                    }
                }
                return Unit.INSTANCE;
            default:
                holder = this.owner;
                node = this.node;
                synchronized (holder.first) {
                    // Because the claim happens under the lock, a node's task runs at most once
                    // through this path; a second attempt finds running set and returns.
                    if (((TlsRecordCipher) holder.second) == node && !node.running) {
                        node.running = true;
                    } else {
                        return Unit.INSTANCE;
                    }
                }
                try {
                    ((Task) node.secondary).run();
                } finally {
                    synchronized (holder.first) {
                        // The slot must still hold this node when its task finishes; if it does
                        // not, the task fails with IllegalStateException.
                        if (((TlsRecordCipher) holder.second) != node) {
                            throw new IllegalStateException("Check failed.");
                        }

                        // A rerun was requested while running: schedule a fresh node.
                        if (node.rerun) {
                            BinaryOperation callback = (BinaryOperation) node.primary;
                            Task task = (Task) node.secondary;
                            next = new TlsRecordCipher(task, callback);
                            holder.second = next;
                        } else {
                            holder.second = null;
                        }
                    }

                    if (next != null) {
                        // Dispatched after the lock is released.
                        holder.dispatchRequest(next);
                    }

                }
        }

        return Unit.INSTANCE;
    }

}
