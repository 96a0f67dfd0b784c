/*
 * Runs one document read as a Callable: reader gets the cancellation signal and the descriptor
 * reference, any descriptor still in that reference is closed afterwards, and the bytes are
 * published to result only if the timeout flag is still clear.
 */
package unnamed;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public final class DocumentReadTask implements Callable {
    public final AtomicReference descriptorRef;
    public final CancellationSignal cancellationSignal;
    public final Slot result;
    public final TimeoutFlag timeoutState;
    public final BinaryOperation reader;
    public final Object lock;

    public DocumentReadTask(final BinaryOperation reader, final CancellationSignal csp, final AtomicReference raf, final Object lock, final TimeoutFlag lock2, final Slot va) {
        this.reader = reader;
        this.cancellationSignal = csp;
        this.descriptorRef = raf;
        this.lock = lock;
        this.timeoutState = lock2;
        this.result = va;
    }

    @Override
    public final Object call() throws IOException {
        final BinaryOperation reader = this.reader;
        final CancellationSignal cancellationSignal = this.cancellationSignal;
        final AtomicReference arg = this.descriptorRef;
        final Object lock = this.lock;
        final TimeoutFlag lock2 = this.timeoutState;
        final Slot v = this.result;
        byte[] array = null;
        Label_0088: {
            try {
                array = (byte[]) reader.apply(cancellationSignal, arg);
                break Label_0088;
            }
            finally {
                // getAndSet(null) takes the descriptor out before closing it, so only the first
                // code to clear this shared reference closes it; this runs even when reader
                // throws.
                final Object andSet = arg.getAndSet(null);
                if (andSet != null) {
                    final ParcelFileDescriptor descriptor = (ParcelFileDescriptor)andSet;
                    descriptor.close();
                }
            }
        }
        // Checking the flag and storing into the slot under one lock keeps other code that
        // synchronizes on the same lock from acting between them; a result arriving after timeout
        // is wiped before the exception.
        synchronized (lock) {
            if (lock2.flag) {
                ByteArrays.wipe(array);
                throw new IllegalStateException("DOCUMENT_TIMEOUT");
            }
            v.value = array;
            return array;
        }
    }
}
