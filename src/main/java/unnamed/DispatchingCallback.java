package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Decompiled cancel hooks picked by mode. Mode 28 closes the raw socket of a relay setup, which
 * makes a blocking connect, handshake or read on it fail at once.
 */
public final class DispatchingCallback implements Task {
    public final int mode;
    public final Object target;

    public DispatchingCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 28:
                try {
                    ((Closeable) this.target).close();
                } catch (IOException ignored) {
                    // a socket that fails to close is already unusable
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("DispatchingCallback mode " + this.mode);
        }
    }
}
