package unnamed;

/**
 * What a recovery relay lease resolves to: the relay's meeting service (primary) and its
 * recovery slot (secondary, a kind-11 RecoveryStore2 with the write and provision endpoints).
 */
public final class RecoveryRelayTarget {
    public final MeetingService primary;
    public final RecoveryStore2 secondary;

    public RecoveryRelayTarget(MeetingService primary, RecoveryStore2 secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
