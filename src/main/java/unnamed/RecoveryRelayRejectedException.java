/*
 * Illegal-argument exception for a rejected recovery relay, carrying the ErrorCode and its name in
 * the message.
 */
package unnamed;

public final class RecoveryRelayRejectedException extends IllegalArgumentException {
    public final ErrorCode relay;

    public RecoveryRelayRejectedException(ErrorCode relay) {
        super(ResourceUtils.concat("Recovery relay rejected: ", relay.name()));
        this.relay = relay;
    }
}
