package unnamed;

import java.util.Arrays;

/** The two halves of an opened pair, bound together; both must hold bytes. */
public final class BindingChannel {
    private final byte[] first;
    private final byte[] second;

    public BindingChannel(byte[] first, byte[] second) {
        Preconditions.require(first.length > 0 && second.length > 0);
        this.first = Arrays.copyOf(first, first.length);
        this.second = Arrays.copyOf(second, second.length);
    }
}
