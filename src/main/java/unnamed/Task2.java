package unnamed;

/**
 * Decompiled release lambdas picked by mode. Mode 12 gives back a stream slot reserved on a
 * reservation handle: under the handle's lock the ticket (held in the slot) leaves the handle's
 * tickets, and if the handle still holds the stream this ticket reserved, the stream is cleared
 * and the connection's count of open streams goes down by one.
 */
public final class Task2 implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public Task2(Object first, Object second, Object third, Object fourth, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 12: {
                ReservationHandle handle = (ReservationHandle) this.first;
                Slot stored = (Slot) this.second;
                Connection2 connection = (Connection2) this.third;
                TlsRecordCipher reserved = (TlsRecordCipher) this.fourth;
                synchronized (handle) {
                    if (stored.value != null) {
                        handle.metadata.remove(stored.value);
                    }
                    if (handle.stream == reserved) {
                        handle.stream = null;
                        connection.openCount.decrementAndGet();
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("Task2 mode " + this.mode);
        }
    }
}
