package unnamed;

/**
 * The enabled check a routed channel hands to its connection core: mode 0 answers whether the
 * channel is still open, read at each call.
 */
public final class PeerSupplier implements Supplier {
    public final RoutedChannel channel;
    public final int mode;

    public PeerSupplier(RoutedChannel channel, int mode) {
        this.channel = channel;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        return Boolean.valueOf(this.channel.open.get());
    }
}
