/*
 * A runnable that marks a shared flag as closed and then closes the socket, ignoring any exception
 * from close.
 */
package unnamed;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SocketCloser
implements Runnable {
    public final int mode;
    public final AtomicBoolean closed;
    public final Socket socket;

    public SocketCloser(AtomicBoolean atomicBoolean, Socket socket, int n) {
        this.mode = n;
        this.closed = atomicBoolean;
        this.socket = socket;
    }

    @Override
    public final void run() {
        int n = this.mode;
        Socket socket = this.socket;
        AtomicBoolean atomicBoolean = this.closed;
        // Both branches do the same work, so mode does not change behaviour. The flag is set
        // before close, so code sharing the flag sees it even if close throws or blocks.
        switch (n) {
            default: {
                atomicBoolean.set(true);
                try {
                    socket.close();
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 0: 
        }
        atomicBoolean.set(true);
        try {
            socket.close();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }
}
