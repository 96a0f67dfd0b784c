package unnamed;

/** Where a live call stands; active while its members may still exchange frames. */
public final class CallStatus {
    public final boolean active;

    public CallStatus(boolean active) {
        this.active = active;
    }
}
