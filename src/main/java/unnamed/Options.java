/*
 * Turns each incoming read event into an outcome and posts it, with this object, to the
 * dispatcher's executor as a DispatchTask2. A chunk becomes a success carrying a PreparedDocument
 * if its buffer is still unclaimed, and otherwise a failure. An abort becomes a failure with its
 * reason, and the end marker becomes the default handler. A successful document is first stored as
 * snapshot, unless closed is already set, in which case it is wiped and nothing is dispatched.
 */
package unnamed;

public final class Options {
    public volatile CancellableTask cachedState;
    public final Transform decoder;
    public final CancellableRequestHolder dispatcher;
    public PreparedDocument snapshot;
    public final Task source;
    public boolean closed;

    public Options(CancellableRequestHolder dispatcher, Task source, Transform decoder) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.decoder = decoder;
    }

    public final void handleEvent(ReadEvent field) {
        Object dispatcher2 = null;
        if (field instanceof PreparedChunk) {
            PreparedChunk preparedChunk = (PreparedChunk) field;
            byte[] buffer = null;
            // take the buffer exactly once
            synchronized (preparedChunk) {
                if (preparedChunk.data != null) {
                    buffer = preparedChunk.data;
                    preparedChunk.data = null;
                }
            }
            if (buffer != null) {
                dispatcher2 = new ReadSuccess(new PreparedDocument(preparedChunk.total, preparedChunk.index, preparedChunk.table, buffer));
            } else {
                // Data was already null, for example because an earlier call on the same chunk
                // took it.
                dispatcher2 = new ReadFailure(ErrorCodeEnum.UNREADABLE);
            }
        } else if (field instanceof ReadAborted) {
            dispatcher2 = new ReadFailure(((ReadAborted) field).reason);
        } else if (field.equals(EndMarker.INSTANCE)) {
            dispatcher2 = DefaultHandler2.INSTANCE;
        }
        if (dispatcher2 != null) {
            if (dispatcher2 instanceof ReadSuccess) {
                PreparedDocument preparedDocument = ((ReadSuccess) dispatcher2).document;
                // The closed check and the snapshot store happen under this object's lock, so no
                // document is stored once closed has been seen as true.
                synchronized (this) {
                    if (this.closed) {
                        preparedDocument.wipeData();
                        return;
                    } else {
                        this.snapshot = preparedDocument;
                    }
                }
            }
            this.dispatcher.executor.execute(new DispatchTask2(this.dispatcher, this, dispatcher2, 10));
            return;
        }
        // Reached only for events of any other type.
        FailureHelpers.reportUnexpected();
    }
}
