package unnamed;

/** An HTTP/2 frame of a type the codec does not know: its type, flags and payload go through as they are. */
public final class RawFrame extends Frame {
    public final byte frameType;
    public final FrameFlags flags;
    public final AbstractByteBuf content;

    public RawFrame(byte frameType, FrameFlags flags, AbstractByteBuf content) {
        this.frameType = frameType;
        this.flags = flags;
        this.content = content;
    }

    @Override
    public String name() {
        return "UNKNOWN";
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RawFrame) || !super.equals(other)) {
            return false;
        }
        RawFrame that = (RawFrame) other;
        return frameType == that.frameType && flags == that.flags && content.equals(that.content);
    }

    @Override
    public int hashCode() {
        return ((super.hashCode() * 31 + frameType) * 31 + System.identityHashCode(flags)) * 31 + content.hashCode();
    }

    @Override
    public String toString() {
        return "RawFrame(frameType=" + frameType + ", stream=" + stream + ", flags=" + flags + ", content=" + content + ')';
    }
}
