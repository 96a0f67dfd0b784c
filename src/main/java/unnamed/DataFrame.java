package unnamed;

/**
 * An HTTP/2 DATA frame: its content, the padding to add, whether it ends the stream, and the stream
 * it belongs to once one is set. data and sequence carry the payload and position of a frame
 * read from a relay stream.
 */
public class DataFrame {
    public final int padding;
    public final AbstractByteBuf content;
    public final boolean endStream;
    public Object stream;
    public byte[] data;
    public long sequence;

    public DataFrame(int padding, AbstractByteBuf content, boolean endStream) {
        if (padding < 0 || padding > 256) {
            throw new IllegalArgumentException("padding must be non-negative and less than 256 bytes");
        }
        this.padding = padding;
        this.content = content;
        this.endStream = endStream;
    }

    @Override
    public final String toString() {
        return ClassNames.simpleName(this) + "(stream=" + this.stream + ", content=" + this.content
            + ", endStream=" + this.endStream + ", padding=" + this.padding + ')';
    }
}
