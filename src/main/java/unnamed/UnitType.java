package unnamed;

/**
 * The type of Kotlin's Unit; a is the one Unit value.
 */
public interface UnitType {
    Unit a = Unit.INSTANCE;
}
