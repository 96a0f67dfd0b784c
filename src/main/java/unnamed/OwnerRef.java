package unnamed;

/**
 * One reservation held by a pairing owner: the opening intent it was made for, the caller's
 * handle, the mode it was reserved in and the clock reading after which it lapses. The intent is
 * read as intent, key, request and ref. References are compared by identity, since a newer
 * reservation for the same intent is a different owner.
 */
public final class OwnerRef {
    public final ControlPairOpeningIntent intent;
    public final ControlPairOpeningIntent key;
    public final ControlPairOpeningIntent request;
    public final ControlPairOpeningIntent ref;
    public final String handle;
    public final ReservationMode mode;
    public final long deadline;

    public OwnerRef(ControlPairOpeningIntent intent, String handle, ReservationMode mode, long deadline) {
        intent.getClass();
        handle.getClass();
        mode.getClass();
        this.intent = this.key = this.request = this.ref = intent;
        this.handle = handle;
        this.mode = mode;
        this.deadline = deadline;
    }

    public final String toString() {
        return "OwnerRef(mode=" + this.mode + ", deadline=" + this.deadline + ")";
    }
}
