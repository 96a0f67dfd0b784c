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
}
