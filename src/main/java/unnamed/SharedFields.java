package unnamed;

/** Values shared by the stream codec: the empty buffer. */
public final class SharedFields {
    public static final AbstractByteBuf buffer = new UnpooledHeapByteBuf(FrameEncoder.ALLOCATOR, new byte[0], 0);

    private SharedFields() {
    }
}
