/*
 * Shared no-value result; its toString returns "kotlin.Unit".
 */
package unnamed;

public final class Unit implements UnitType {

    public static final Unit INSTANCE = new Unit();

    public Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
