package unnamed;

import java.util.Arrays;

/** A provisioning ticket: a nonzero slot, whether it is flagged, and two 32-byte values. */
public final class ProvisionTicket {
    public final int slot;
    public final boolean flagged;
    public final byte[] first;
    public final byte[] second;

    public ProvisionTicket(int slot, boolean flagged, byte[] first, byte[] second) {
        this.slot = slot;
        this.flagged = flagged;
        this.first = Arrays.copyOf(first, first.length);
        this.second = Arrays.copyOf(second, second.length);
    }
}
