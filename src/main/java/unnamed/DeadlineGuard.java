package unnamed;

/**
 * Whether a notification send may go on: its call is still valid and its elapsed-realtime
 * deadline has not passed. Mode 0 guards the notify client, mode 1 the relay client it opens.
 */
public final class DeadlineGuard implements Task {
    public final Task sendCall;
    public final long deadline;
    public final int mode;

    public DeadlineGuard(Task sendCall, long deadline, int mode) {
        this.sendCall = sendCall;
        this.deadline = deadline;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        return PowHasher.stillValid(this.sendCall, this.deadline);
    }
}
