package unnamed;

/**
 * Guards what the account screen shows: admitted says whether private UI may be shown now, and
 * lastStamp advances each time the screen pauses or is destroyed, so work stamped earlier can
 * tell that the screen has moved on.
 */
public final class PrivacyShield {
    public final Task admitted;
    public long lastStamp;

    public PrivacyShield(Task admitted) {
        this.admitted = admitted;
    }
}
