package unnamed;

/**
 * Three suppliers fixed at construction. pending stays null until assigned.
 */
public final class KeyTriple {
    public final TaskSupplier first;
    public final TaskSupplier second;
    public final TaskSupplier third;
    public PendingFlag pending;

    public KeyTriple(TaskSupplier first, TaskSupplier second, TaskSupplier third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** The verified table roster by table id, rebuilt only when the source stamp moved (SwitchSupplier's roster load). */
    public final java.util.Map get() {
        return (java.util.Map) new SwitchSupplier(0, this, KeyTriple.class, "get", "get()Ljava/util/Map;", 29).invoke();
    }
}
