/*
 * Unchecked exception raised when a live envelope state is rejected; it keeps that state and puts
 * its name in the message.
 */
package unnamed;

public final class EnvelopeRejectedException extends IllegalStateException {
    public final ConnectionState2 envelope;

    public EnvelopeRejectedException(ConnectionState2 screenAwayEnvelope) {
        super(ResourceUtils.concat("Cerchia live envelope rejected: ", screenAwayEnvelope.name()));
        this.envelope = screenAwayEnvelope;
    }
}
