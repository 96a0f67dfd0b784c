/*
 * A frame named "GOAWAY" that holds the last stream id, an error code and a payload buffer kept by
 * WrappedData. The touch methods forward to that buffer and return the frame so calls can be
 * chained. equals and hashCode combine the error code with the payload.
 */
package unnamed;

public final class GoAwayFrame extends WrappedData implements Labeled {
    public final long errorCode;
    public final int lastStreamId;

    public GoAwayFrame(int lastStreamId, long errorCode, AbstractByteBuf data) {
        super(data);

        this.errorCode = errorCode;
        this.lastStreamId = lastStreamId;
    }

    @Override
    public final String name() {
        return "GOAWAY";
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof GoAwayFrame) {
            GoAwayFrame f = (GoAwayFrame) o;

            return errorCode == f.errorCode
                    && super.equals(f);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int hash = data.hashCode();

        // Folds both halves of the 64-bit error code into the hash, the same way Long.hashCode
        // does.
        hash = hash * 31 + (int) (errorCode ^ (errorCode >>> 32));
        hash = hash * 31;

        return hash;
    }

    @Override
    public final String toString() {
        AbstractByteBuf data = this.data;
        Releaser.checkAccessible(data);

        // extraStreamIds is printed as a constant 0, not read from any field.
        return ClassNames.simpleName(this) + "(errorCode=" + errorCode +
                ", content=" + data + ", extraStreamIds=" + 0 + ", lastStreamId=" + lastStreamId + ')';
    }

    @Override
    public final ChannelSource touch() {
        data.touch();
        return this;
    }

    @Override
    public final ChannelSource touch(Object hint) {
        data.touch(hint);
        return this;
    }
}
