/*
 * A singleton supplier whose constructor checks that 8 is non-negative; every call to source
 * returns the same ChannelRegistry.
 */
package unnamed;

public final class UnknownSizeSource implements IndexSupplier {
    public final ChannelRegistry source;

    public static final UnknownSizeSource INSTANCE = new UnknownSizeSource();

    public UnknownSizeSource() {
        Utils.requireNonNegative(8, "unknownSize");
        source = new ChannelRegistry(26);
    }

    @Override
    public IndexLookup source() {
        return source;
    }
}
