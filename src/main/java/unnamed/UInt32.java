package unnamed;

/** Radix checks of unsigned number parsing (Kotlin's checkRadix). */
public final class UInt32 {
    private UInt32() {
    }

    public static void checkRadix(int radix) {
        Checks.checkRadix(radix);
    }
}
