package unnamed;

/**
 * Sizes the buffers of a socket read loop and says when the loop should stop. Each read loop
 * starts by setting channelConfig, its message budget (handle, from allocHandle.newHandle()) and
 * zero counts; the next buffer size follows the sizes of the reads so far, between 64 bytes and
 * 64 KiB, growing fast when a read fills its buffer and shrinking slowly when reads stay small.
 */
public class AbstractController {
    public static final int MIN_SIZE = 64;
    public static final int MAX_SIZE = 65536;
    public static final int MAX_MESSAGES_PER_READ = 16;

    /** The allocator side of this handle, which gives each read loop its message budget. */
    public final AbstractController allocHandle = this;
    public Channel2 channelConfig;
    /** How many buffers one read loop may read. */
    public int handle = MAX_MESSAGES_PER_READ;
    public int bytesRead;
    public int messagesRead;
    /** Set by the read loop before each read: how many bytes its buffer can take. */
    public int lastRead;
    /** How many bytes the last read gave, negative at end of stream. */
    public int lastReadStatus;
    private int nextReceiveBufferSize = 2048;
    private boolean decreaseNow;

    /** The message budget of a read loop. */
    public int newHandle() {
        return MAX_MESSAGES_PER_READ;
    }

    public int nextReadSize() {
        return nextReceiveBufferSize;
    }

    /** Counts bytes just read (negative at end of stream); a full buffer makes the next one bigger. */
    public void recordBytes(int bytes) {
        lastReadStatus = bytes;
        if (bytes > 0) {
            bytesRead += bytes;
            if (bytes >= nextReceiveBufferSize) {
                nextReceiveBufferSize = Math.min(MAX_SIZE, nextReceiveBufferSize << 1);
                decreaseNow = false;
            }
        }
    }

    /** Whether the loop should read again: automatic reading, budget left, and the last read filled its buffer. */
    public boolean continueReading() {
        boolean autoRead = channelConfig == null || channelConfig.isAutoRead();
        return autoRead && messagesRead < handle && lastReadStatus > 0 && lastReadStatus >= lastRead;
    }

    /** Ends a read loop: reads that stayed small twice running make the buffers smaller. */
    public void finishRead() {
        if (bytesRead <= nextReceiveBufferSize >>> 1) {
            if (decreaseNow) {
                nextReceiveBufferSize = Math.max(MIN_SIZE, nextReceiveBufferSize >>> 1);
                decreaseNow = false;
            } else {
                decreaseNow = true;
            }
        } else {
            decreaseNow = false;
        }
    }

    /** A fresh controller for a read loop over the same channel config. */
    public AbstractController newController() {
        AbstractController controller = new AbstractController();
        controller.channelConfig = this.channelConfig;
        return controller;
    }
}
