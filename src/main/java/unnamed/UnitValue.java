package unnamed;

/**
 * Kotlin's Unit: the one value of calls that return nothing, a Unit to the callers that cast to that name.
 */
public final class UnitValue extends Unit {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
