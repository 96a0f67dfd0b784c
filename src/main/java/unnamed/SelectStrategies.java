package unnamed;

/** The select strategies an event-loop group can be given; DEFAULT is the usual one. */
public final class SelectStrategies {
    public static final ev DEFAULT = new ev();

    private SelectStrategies() {
    }
}
