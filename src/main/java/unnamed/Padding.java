package unnamed;

/**
 * The size check of a sealed transfer frame (see CodecUtil): its payload must encode to the
 * sealed size or at most two bytes less, as the fill's own length header allows.
 */
public final class Padding {
    public static void verify(LivePacket packet, boolean request) {
        int size = CodecUtil.encodedSize(packet.payload);
        int sealed = CodecUtil.sealedSize(request);
        if (size > sealed || size < sealed - 2) {
            DecodeErrors.fail("Invalid DATA fill");
        }
    }
}
