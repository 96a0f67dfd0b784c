package unnamed;

/**
 * One object as a share session holds it for a peer: its description, the envelope that carried
 * the offer and the recipient it was addressed to. Matching on the envelope's "sender" header and
 * the recipient finds the entries of one conversation.
 */
public final class ConnectionState {
    public final ObjectDescription description;
    public final Envelope envelope;
    public final String recipient;

    public ConnectionState(ObjectDescription description, Envelope envelope, String recipient) {
        this.description = description;
        this.envelope = envelope;
        this.recipient = recipient;
    }

    @Override
    public final String toString() {
        // Ids and envelopes stay out of logs.
        return "ConnectionState(REDACTED)";
    }
}
