/*
 * Base class whose static initializer creates a CompatShim when BuildInfo.sdkInt is known and
 * below 34.
 */
package unnamed;

public abstract class CompatBase {
    static {
        Integer integer = BuildInfo.sdkInt;
        if (integer != null && integer.intValue() < 34)
            new CompatShim();
    }

    public CompatBase(int i) {
    }

    public CompatBase() {
    }
}
