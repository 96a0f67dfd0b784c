/*
 * Holds a success flag and delivers it to a listener only when run, and only if the owner still
 * matches the state captured at construction. The owner must still be active, its foregroundToken
 * must still equal the captured epoch, and its session id holder must still match the captured
 * key.
 */
package unnamed;

public final class ConditionalCompletion implements Runnable {
    public final Long key;
    public final long epoch;
    public final TableController owner;
    public final SwitchTask2 listener;
    public final boolean success;

    public ConditionalCompletion(final TableController owner, final long epoch, final Long key,
            final SwitchTask2 listener, final boolean success) {
        this.owner = owner;
        this.epoch = epoch;
        this.key = key;
        this.listener = listener;
        this.success = success;
    }

    @Override
    public final void run() {
        final TableController owner = this.owner;
        final long epoch = this.epoch;
        final Long key = this.key;
        final SwitchTask2 listener = this.listener;
        final boolean success = this.success;
        // A completion from an earlier epoch or another session is dropped without any call to the
        // listener.
        if (owner.active && owner.foregroundToken.get() == epoch
                && owner.sessionIdHolder.matches(key)) {
            listener.dispatch(success);
        }
    }
}
