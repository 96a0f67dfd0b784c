package unnamed;

/**
 * One peer's slot in the pairing fence table: its current window, its state (a new slot starts
 * ACTIVE), whether the window was renewed, and the retry and failure times and lease origins
 * that the table tracks for it (null when unset).
 */
public final class OperationSlot {
    public Window2 window;
    public SlotState state = SlotState.ACTIVE;
    public boolean renewed;
    public Long retryAt;
    public Long failedAt;
    public Long lastLease;
    public Long previousLease;

    public OperationSlot(Window2 window, boolean renewed) {
        this.window = window;
        this.renewed = renewed;
    }

    @Override
    public final String toString() {
        return "OperationSlot(state=" + this.state + ", renewed=" + this.renewed + ", retryAt=" + this.retryAt + ", failedAt=" + this.failedAt + ")";
    }
}
