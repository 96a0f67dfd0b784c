package unnamed;

/**
 * A decompiled lambda chosen by mode; the modes its callers build are answered where their
 * consumers call them. Mode 26 measures the size of an outbound message: a buffer counts its
 * readable bytes and anything else the fixed unknown size of 8. The ParameterSet2 form holds the
 * parameter set of a limited reader.
 */
public final class ChannelRegistry implements IndexLookup, ValueProvider {
    /** The shared instance of mode 21. */
    public static final ChannelRegistry DEFAULT = new ChannelRegistry(21);

    public final int mode;
    public final ParameterSet2 parameters;

    public ChannelRegistry(int mode) {
        this.mode = mode;
        this.parameters = null;
    }

    public ChannelRegistry(ParameterSet2 parameters) {
        this.mode = -1;
        this.parameters = parameters;
    }

    @Override
    public int indexOf(Object entry) {
        if (this.mode != 26) {
            throw new UnsupportedOperationException();
        }
        if (entry instanceof AbstractByteBuf) {
            return ((AbstractByteBuf) entry).readableBytes();
        }
        return 8;
    }

    /** Modes 19 and 6 make the pooled frame buffers and chunks that go back through handle. */
    @Override
    public Object resolve(ValueObserver handle) {
        switch (this.mode) {
            case 19:
                return new FrameBuffer(handle);
            case 6:
                return new PooledChunk(handle);
            default:
                throw new UnsupportedOperationException();
        }
    }
}
