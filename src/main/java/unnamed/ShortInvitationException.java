/*
 * Illegal-state exception whose message joins SHORT_INVITATION_ with the reason constant's name,
 * and which keeps that reason for callers to inspect.
 */
package unnamed;

public final class ShortInvitationException extends IllegalStateException {
    public final AvailabilityState reason;

    public ShortInvitationException(AvailabilityState reason) {
        super(ResourceUtils.concat("SHORT_INVITATION_", reason.name()));
        this.reason = reason;
    }
}
