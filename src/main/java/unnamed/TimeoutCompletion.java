/*
 * A task that fails a future with a TIMEOUT ClosedException and closes a session, in one of two
 * modes.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class TimeoutCompletion implements Task {
    public final CompletableFuture future;
    public final SecureSession2 closeable;
    public final int mode;

    public TimeoutCompletion(CompletableFuture future, SecureSession2 closeable, int mode) {
        this.mode = mode;
        this.future = future;
        this.closeable = closeable;
    }

    @Override
    public Object call() {
        switch (mode) {
            case 0: return callMode0();
            default: return callMode1();
        }
    }

    private Object callMode0() {
        // Mode 0 closes the session only when this call completed the future, so a future already
        // finished elsewhere leaves the session open.
        if (future.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0))) {
            closeable.close();
        }
        return Unit.INSTANCE;
    }

    private Object callMode1() {
        // Any other mode closes the session unconditionally, even if the future was already
        // complete.
        future.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0));
        closeable.close();
        return Unit.INSTANCE;
    }
}
