/*
 * Wraps a SecretBundle with a nanoTime deadline, a boolean check and a close callback; close shuts
 * the bundle and runs onClose, and isValid can be true only while still open. toString prints no
 * contents.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ReceivedNote implements AutoCloseable {
    public final SecretBundle stream;
    public final long deadlineNanos;
    public final Task check;

    public final Transform onClose;
    public final AtomicBoolean open;

    public ReceivedNote(SecretBundle stream, long deadlineNanos, Task check, Transform onClose) {
        super();
        this.stream = stream;
        this.deadlineNanos = deadlineNanos;
        this.check = check;
        this.onClose = onClose;
        this.open = new AtomicBoolean(true);
    }

    @Override
    public final synchronized void close() {
        // getAndSet lets only the first close run stream.close and onClose; later calls do
        // nothing.
        if (this.open.getAndSet(false)) {
            this.stream.close();
            this.onClose.invoke(this);
        }
    }

    public final boolean isValid() {
        if (this.open.get()) {
            Object value;
            try {
                value = this.check.invoke();
            } catch (Throwable thrown) {
                // A check that throws is recorded as a failure and so counts as false instead of
                // propagating.
                value = new FailedResult(thrown);
            }
            Boolean result = Boolean.FALSE;
            // The subtraction form compares nanoTime values correctly across wraparound: deadline
            // 1000 and now 999 give -1, so the note is still valid.
            if ((Boolean) (value instanceof FailedResult ? result : value) && System.nanoTime() - deadlineNanos < 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return "ReceivedNote(REDACTED)";
    }

}
