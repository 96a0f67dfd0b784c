package unnamed;

/** The tap handler used when a caller passes none: every tap goes through. */
public final class DefaultTapHandler implements TapHandler {
    public final int mode;

    public DefaultTapHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean allow() {
        return true;
    }
}
