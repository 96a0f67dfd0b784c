/*
 * Shared cancellation state for one media read. checkNotCancelled polls the flag, the thread's
 * interrupt status and the deadline. releaseToken clears the active token only while the caller
 * still owns it. closeStreams drops and closes both handles.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.os.CancellationSignal;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

// Guards a media read against cancellation, interruption and a 20-second deadline, and closes its handles.
public final class MediaCancelGuard {
    public final Transform owner;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicReference activeToken = new AtomicReference(null);
    public final CancellationSignal signal = new CancellationSignal();
    public final AtomicReference assetDescriptor = new AtomicReference(null);
    public final AtomicReference inputStream = new AtomicReference(null);
    /**
     * Fixed at construction: 20,000,000,000 ns is 20 seconds after the guard is built.
     */
    public final long deadlineNanos = System.nanoTime() + 20000000000L;

    public MediaCancelGuard(Transform owner) {
        this.owner = owner;
    }

    public void checkNotCancelled() {
        if (cancelled.get() || Thread.currentThread().isInterrupted()
                || System.nanoTime() >= deadlineNanos) {
            ErrorReporter.report("MEDIA_CANCELLED_OR_TIMEOUT");
        }
    }

    public void releaseToken(Object token) {
        checkNotCancelled();
        AtomicReference ref;
        // compareAndSet clears the slot only while it still holds token; once the slot holds
        // anything else, the loop exits to the illegal-state error.
        do {
            ref = activeToken;
            if (ref.compareAndSet(token, null)) {
                return;
            }
        } while (ref.get() == token);
        ThrowHelpers.throwIllegalState("MEDIA_UNAVAILABLE");
    }

    public void closeStreams() {
        // getAndSet(null) hands each handle to one caller, so repeated calls never close it twice;
        // separate try blocks let the descriptor close even if closing the stream fails.
        try {
            InputStream stream = (InputStream) inputStream.getAndSet(null);
            if (stream != null) stream.close();
        } catch (Exception ignored) {
        }
        try {
            AssetFileDescriptor descriptor = (AssetFileDescriptor) assetDescriptor.getAndSet(null);
            if (descriptor != null) descriptor.close();
        } catch (Exception ignored) {
        }
    }
}
