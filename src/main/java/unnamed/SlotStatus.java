/*
 * Two slot states with their integer codes, EMPTY 0 and ACTIVE 1, plus a shared ChannelRegistry
 * converter.
 */
package unnamed;

public enum SlotStatus {
    EMPTY(0),
    ACTIVE(1);

    public static final ChannelRegistry CONVERTER = new ChannelRegistry(11);
    public final int value;

    SlotStatus(final int value) {
        this.value = value;
    }
}
