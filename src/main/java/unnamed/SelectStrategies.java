package unnamed;

/** The select strategies an event-loop group can be given; DEFAULT is the usual one. */
public final class SelectStrategies {
    public static final SelectStrategy DEFAULT = new SelectStrategy();

    private SelectStrategies() {
    }
}
