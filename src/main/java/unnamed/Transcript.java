package unnamed;

/**
 * The relation derived from an opened bootstrap request: the relation id (SHA-256 of the hash
 * input), the exact encoded hash input, and the transcript it was computed from.
 */
public final class Transcript {
    public final HexDigest relation;
    public final ImmutableBytes hashInput;
    public final BootstrapTranscript transcript;
    // The relation id, under the name the connection save compares with a contact's relation ids.
    public final HexDigest publicKey;

    public Transcript(HexDigest relation, ImmutableBytes hashInput, BootstrapTranscript transcript) {
        relation.getClass();
        hashInput.getClass();
        transcript.getClass();
        this.relation = relation;
        this.publicKey = relation;
        this.hashInput = hashInput;
        this.transcript = transcript;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Transcript)) {
            return false;
        }
        Transcript o = (Transcript) other;
        return relation.equals(o.relation) && hashInput.equals(o.hashInput) && transcript.equals(o.transcript);
    }

    @Override
    public final int hashCode() {
        return (relation.hashCode() * 31 + hashInput.hashCode()) * 31 + transcript.hashCode();
    }

    @Override
    public final String toString() {
        return "Transcript(relation=" + relation.value + ")";
    }
}
