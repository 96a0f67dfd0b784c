package unnamed;

/**
 * What the transport tells a live request beyond its bytes: the lane it came on, the content
 * window held for it (DATA lanes need one) and whether it was shed under load. Bit 4 of
 * defaults leaves shed at false.
 */
public final class Extras {
    public final ChannelKind lane;
    public final Deadline window;
    public final boolean shed;

    public Extras(ChannelKind lane, Deadline window, boolean shed) {
        this.lane = lane;
        this.window = window;
        this.shed = shed;
    }

    public Extras(ChannelKind lane, Deadline window, int defaults) {
        this(lane, window, false);
    }
}
