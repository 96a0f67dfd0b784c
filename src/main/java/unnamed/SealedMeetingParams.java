package unnamed;

/**
 * The peer's sealed meeting parameters, as they arrived: a CBOR byte string passed on unopened.
 */
public final class SealedMeetingParams {
    public final CborByteString params;

    public SealedMeetingParams(byte[] params) {
        this.params = new CborByteString(params);
    }
}
