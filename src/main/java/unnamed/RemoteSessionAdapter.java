/*
 * Exposes the channel held by a Constants owner as a Sink. Both close and executor act only while
 * that channel exists.
 */
package unnamed;

public final class RemoteSessionAdapter extends Sink {
    public final Constants owner;

    public RemoteSessionAdapter(Constants owner) {
        this.owner = owner;
    }

    @Override
    public void close() {
        if (Constants.channelOf(owner) == null) {
            return;
        }

        super.close();
    }

    @Override
    public EventExecutorRef executor() {
        if (Constants.channelOf(owner) != null) {
            return ((Channel3) Constants.channelOf(owner)).executorRef();
        }

        // Without a channel, it logs the missing value and returns null, so callers must check the
        // result.
        Log.missingValue();
        return null;
    }
}
