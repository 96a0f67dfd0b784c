package unnamed;

/**
 * Kotlin's Unit: the one value of calls that return nothing.
 */
public final class UnitValue implements uy1 {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
