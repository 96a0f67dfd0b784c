package unnamed;

/** Radix checks of number parsing (Kotlin's checkRadix). */
public final class UnsignedNat {
    private UnsignedNat() {
    }

    public static void checkRadix(int radix) {
        Checks.checkRadix(radix);
    }
}
