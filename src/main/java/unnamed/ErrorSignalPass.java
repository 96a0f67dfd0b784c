package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One run of an error signal, once a tracked step has succeeded: the first error kept from the
 * earlier failed steps (options in that role) is taken and handed to the signal's handler (seed),
 * as the session sweeper delivers it, so each error reaches the handler once.
 */
public final class ErrorSignalPass implements Task {
    public final SlhDsaSigner signal;

    public ErrorSignalPass(SlhDsaSigner signal) {
        this.signal = signal;
    }

    @Override
    public final Object run() {
        Throwable error = (Throwable) ((AtomicReference) this.signal.options).getAndSet(null);
        if (error != null) {
            ((SwitchingTask) (Object) this.signal.seed).invoke(error);
        }
        return Unit.INSTANCE;
    }
}
