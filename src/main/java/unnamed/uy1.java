package unnamed;

/**
 * The type of Kotlin's Unit under its short name; a is the one Unit value, shared with UnitValue.
 */
public interface uy1 {
    UnitValue a = UnitValue.INSTANCE;
}
