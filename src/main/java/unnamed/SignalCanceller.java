package unnamed;

import android.os.CancellationSignal;

/**
 * Decompiled cancel-callback lambdas picked by mode, registered on a running document read: mode
 * 1 cancels the provider's CancellationSignal, modes 17 and 18 close the open file descriptor or
 * stream, which unblocks a read in progress.
 */
public final class SignalCanceller implements Task {
    public final Object target;
    public final int mode;

    public SignalCanceller(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 1:
                ((CancellationSignal) this.target).cancel();
                return Unit.INSTANCE;
            case 17:
            case 18:
                try {
                    ((AutoCloseable) this.target).close();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("SignalCanceller mode " + this.mode);
        }
    }
}
