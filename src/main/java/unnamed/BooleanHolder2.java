/*
 * Immutable holder of a single boolean flag, fixed at construction.
 */
package unnamed;

public final class BooleanHolder2 {
    public final boolean flag;

    public BooleanHolder2(boolean flag) {
        this.flag = flag;
    }
}
