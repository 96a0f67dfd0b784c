package unnamed;

/** A decoded input and the checksum of the bytes it was decoded from. */
public final class DecodedInput {
    public final String checksum;
    public final Object value;

    public DecodedInput(String checksum, Object value) {
        this.checksum = checksum;
        this.value = value;
    }
}
