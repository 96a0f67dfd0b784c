package unnamed;

/** A flag a condition is checked with: its value must be the one the condition host was set to. */
public final class ConditionFlag {
    public final Object value;

    public ConditionFlag(Object value) {
        this.value = value;
    }
}
