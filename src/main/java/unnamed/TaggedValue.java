package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Decompiled connector lambdas picked by mode; mode 5 is the plain blocking connect of the relay
 * setup, bounded by the timeout the caller computes from its deadline.
 */
public final class TaggedValue implements SocketConnector {
    public final int mode;

    public TaggedValue(int mode) {
        this.mode = mode;
    }

    @Override
    public void connect(Socket socket, InetSocketAddress address, int timeoutMillis) throws IOException {
        switch (this.mode) {
            case 5:
                socket.connect(address, timeoutMillis);
                return;
            default:
                throw new IllegalStateException("TaggedValue mode " + this.mode);
        }
    }
}
