package unnamed;

/** A guard's state: the condition that must still hold for the guarded step to go on. */
public final class GuardState {
    public final Task condition;

    public GuardState(Task condition) {
        this.condition = condition;
    }
}
