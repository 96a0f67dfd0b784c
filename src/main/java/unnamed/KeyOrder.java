package unnamed;

import java.util.Comparator;

/** Orders encoded map entries by their encoded key bytes (mode 1), with the given byte order. */
public final class KeyOrder implements Comparator<EncodedEntry> {
    public final int mode;
    public final Comparator<byte[]> order;

    public KeyOrder(int mode, Comparator<byte[]> order) {
        this.mode = mode;
        this.order = order;
    }

    @Override
    public int compare(EncodedEntry first, EncodedEntry second) {
        return this.order.compare(first.bytes, second.bytes);
    }
}
