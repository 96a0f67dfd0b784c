/*
 * Wraps a non-null byte buffer as a ChannelSource, forwarding release and count to it. openChannel
 * hands out the same buffer after checking that it is still accessible.
 */
package unnamed;

public abstract class WrappedData implements ChannelSource {
    public final AbstractByteBuf data;

    public WrappedData(AbstractByteBuf data) {
        ArgChecks.checkNotNull(data, "data");
        this.data = data;
    }

    @Override
    public final boolean release() {
        return data.release();
    }

    @Override
    public final int count() {
        return data.count();
    }

    @Override
    public final AbstractByteBuf openChannel() {
        AbstractByteBuf data = this.data;
        Releaser.checkAccessible(data);
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Equality needs the exact same class, so two subclasses wrapping equal buffers are never
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WrappedData that = (WrappedData) o;

        return data.equals(that.data);
    }
}
