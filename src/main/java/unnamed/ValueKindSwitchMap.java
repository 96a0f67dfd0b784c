/*
 * Ordinals 5, 3, 2 and 1 of ValueKind map to cases 1 to 4; every other slot stays 0 and matches no
 * case.
 */
package unnamed;

// ordinal-to-case table for switches over ValueKind
public abstract class ValueKindSwitchMap {
    public static final int[] $SwitchMap$unnamed$ValueKind;

    static {
        int[] is = new int[ValueKind.values().length];
        try {
            is[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$ValueKind = is;
    }
}
