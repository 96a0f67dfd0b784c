package unnamed;

import java.util.ArrayDeque;

/**
 * The outbound flow-control state of one stream of a TreeCache (the root limit stands for the
 * connection): its send window, the frames waiting for window, and the bytes they hold.
 */
public final class NodeLimit {
    public final TreeCache owner;
    public final Session stream;
    public final ArrayDeque<AbstractPaddedOperation> queue = new ArrayDeque<>(2);
    /** The stream's send window. */
    public int window;
    /** Bytes of the queued frames; the stream can send while its window is above them. */
    public int threshold;
    /** The window as the connection-wide root limit reports it. */
    public int windowSize;
    /** The most the connection may write in one pass; follows windowSize. */
    public int capacity;
    /** The window share the distributor last granted this stream. */
    public int available;
    public boolean finished;
    public boolean writing;
    public boolean writable;

    public NodeLimit(TreeCache owner, Session stream) {
        this.owner = owner;
        this.stream = stream;
        setWindow(owner.maxSize);
        this.writable = true;
    }

    private void setWindow(int size) {
        this.window = size;
        this.windowSize = size;
        this.capacity = size;
    }

    /** Adds delta to the queued bytes; a negative delta after a write takes them off again. */
    public void adjustWindow(int delta, boolean updateStreamable) {
        threshold += delta;
    }

    /** Grows (or with a negative delta shrinks) the send window, as a WINDOW_UPDATE does. */
    public void consume(int delta) throws HintedException {
        recordWrite(delta);
    }

    /** A settings change of the initial window: the same window change as consume. */
    public void incrementStreamWindow(int delta) throws HintedException {
        consume(delta);
    }

    /** The same window change as consume, from the writability monitor. */
    public void recordWrite(int delta) throws HintedException {
        if (delta > 0 && Integer.MAX_VALUE - delta < window) {
            throw new HintedException(ErrorDetails.FLOW_CONTROL_ERROR, "Window size overflow for stream: " + stream);
        }
        setWindow(window + delta);
    }

    /** Takes written bytes off this stream's window and off the connection's. */
    public void notifyWritten(int bytes) {
        if (bytes <= 0) {
            return;
        }
        setWindow(window - bytes);
        NodeLimit connection = owner.limit;
        if (connection != null && connection != this) {
            connection.setWindow(connection.window - bytes);
        }
    }

    /** Cancels the stream: every queued frame fails with a stream error naming cause. */
    public void fail(ErrorCode3 error, Throwable cause) {
        finished = true;
        if (writing) {
            return;
        }
        AbstractPaddedOperation frame = queue.poll();
        if (frame == null) {
            return;
        }
        HeaderException exception = new HeaderException(error, "Stream closed before write could take place", cause);
        do {
            adjustWindow(-frame.getPriority(), true);
            frame.fail(owner.context, exception);
            frame = queue.poll();
        } while (frame != null);
    }
}
