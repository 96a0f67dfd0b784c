package unnamed;

/**
 * A journal that could not be read safely: the reason, and a short code naming the step that
 * failed. The journal stays recovery-locked until it is repaired.
 */
public final class FailedReadOutcome implements JournalState {
    public final RecoveryErrorCode2 reason;
    public final String detail;

    public FailedReadOutcome(RecoveryErrorCode2 reason, String detail) {
        reason.getClass();
        detail.getClass();
        this.reason = reason;
        this.detail = detail;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FailedReadOutcome)) {
            return false;
        }
        FailedReadOutcome that = (FailedReadOutcome) other;
        return reason == that.reason && detail.equals(that.detail);
    }

    @Override
    public final int hashCode() {
        return reason.hashCode() * 31 + detail.hashCode();
    }

    @Override
    public final String toString() {
        return "FailedReadOutcome(reason=" + reason + ", detail=" + detail + ")";
    }
}
