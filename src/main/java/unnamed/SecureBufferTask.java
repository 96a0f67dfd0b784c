package unnamed;

import java.util.List;

/**
 * Mode 3: attaches a note ("foglietto") with text to the thing shown from buffer, off the main
 * thread: a COMMENT to the thing's owner over the live table (ProtocolAction kind 2), then the
 * thing's notes are read again (ContentTask kind 2 for someone else's thing, the local list for
 * one's own). The list, or null on failure, goes to continuation on the main thread.
 */
public final class SecureBufferTask implements Task {
    public final int mode;
    public final SecureBuffer buffer;
    public final TaskScope scope;
    public final String text;
    public final CommentSentCallback continuation;

    public SecureBufferTask(SecureBuffer buffer, TaskScope scope, String text, CommentSentCallback continuation, int mode) {
        this.mode = mode;
        this.buffer = buffer;
        this.scope = scope;
        this.text = text;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke() {
        final CommentSentCallback continuation = this.continuation;
        List comments;
        try {
            if (!this.buffer.isUsable() || !this.scope.isActive()) {
                throw new IllegalStateException("Check failed.");
            }
            ObjectDescription thing = this.buffer.config;
            Dispatcher channel = continuation.activity.getController().requireConnection().resources.getSource();
            channel.runInTransaction(new ProtocolAction(channel, thing.id, this.text, 2));
            comments = thing.owner.equals(channel.localId) ? channel.listComments(thing.id)
                    : (List) channel.query(new ContentTask(channel, thing.id, 2));
        } catch (RuntimeException e) {
            comments = null;
        }
        final List result = comments;
        continuation.activity.mainHandler.post(new ActionRunnable(2, continuation, result));
        return Unit.INSTANCE;
    }
}
