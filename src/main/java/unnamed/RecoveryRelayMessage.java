/*
 * Checks a relay message on construction: the payload must be 1 to 4096 bytes, the sequence goes
 * through ProtocolCodecs.validateLong, and the index must be at least 0 and below 2 to the power
 * 53. toString hides all content.
 */
package unnamed;

public final class RecoveryRelayMessage {
    public final long index;
    public final ImmutableBytes payload;
    public final long sequence;

    public RecoveryRelayMessage(final long sequence, final byte[] array, final long index) {
        this.sequence = sequence;
        this.index = index;
        // A null array throws here, before any check runs.
        final int length = array.length;
        ProtocolCodecs.require(1 <= length && length < 4097);
        this.payload = new ImmutableBytes(array);
        ProtocolCodecs.validateLong(sequence);
        // The upper bound 9007199254740992 equals 2 to the power 53, and the bound itself is
        // excluded.
        ProtocolCodecs.require(0L <= index && index < 9007199254740992L);
    }

    @Override
    public final String toString() {
        return "RecoveryRelayMessage(REDACTED)";
    }
}
