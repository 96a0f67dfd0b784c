/*
 * Socket channel configuration that passes write readiness on to its owner and keeps a byte cap
 * for gathering writes. The cap starts at Integer.MAX_VALUE, and the constructor then recalculates
 * it from the socket's send buffer. The cap field is volatile, so a new value is seen by other
 * threads that read it.
 */
package unnamed;

import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.spi.SelectorProvider;

public final class SocketChannelImpl extends SocketChannelConfig {
    private volatile int maxBytesPerGatheringWrite;

    public final Callback5 owner;

    public SocketChannelImpl(Callback5 parent, Callback5 channel, Socket socket) {
        super(channel, socket);
        owner = parent;

        // Order matters: the default must be set before the calculation, because the calculation
        // keeps the previous value when the doubled size is not positive.
        maxBytesPerGatheringWrite = Integer.MAX_VALUE;
        calculateMaxBytesPerGatheringWrite();
    }

    @Override
    public final void onWrite() {
        SelectorProvider provider = Callback5.selectorProvider;
        owner.handleWrite();
    }

    @Override
    public Object getOption(Message option) {
        Logger2 a = ByteArrayConstants.logger;
        Logger2 selector = ByteArrayConfig.logger;
        return super.getOption(option);
    }

    @Override
    public boolean setOption(Message option, Object value) {
        Logger2 a = ByteArrayConstants.logger;
        Logger2 selector = ByteArrayConfig.logger;
        return super.setOption(option, value);
    }

    public final void calculateMaxBytesPerGatheringWrite() {
        // Twice the socket's send buffer size, kept only if positive.
        int newSendBufferSize = 0;
        try {
            // For example, a 65536-byte buffer gives 131072; a size of 2^30 or more shifts to a
            // non-positive number, and the old cap stays.
            newSendBufferSize = socket.getSendBufferSize() << 1;
        } catch (SocketException ex) {
            // Socket errors surface unchecked as PagesException.
            throw new PagesException(ex);
        }
        if (newSendBufferSize > 0) {
            setMaxBytesPerGatheringWrite(newSendBufferSize);
        }
    }

    public final int getMaxBytesPerGatheringWrite() {
        return maxBytesPerGatheringWrite;
    }

    public final void setMaxBytesPerGatheringWrite(int maxBytesPerGatheringWrite) {
        this.maxBytesPerGatheringWrite = maxBytesPerGatheringWrite;
    }
}
