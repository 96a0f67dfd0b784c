package unnamed;

/** Kotlin's copyInto for byte arrays: all of source, or [from, to), into target at offset. */
public final class ArrayCopies {
    private ArrayCopies() {
    }

    public static byte[] copyInto(int offset, int defaultsMask, byte[] source, byte[] target) {
        return ByteArrays.copyInto(offset, defaultsMask, source, target);
    }

    public static byte[] copyRangeInto(int offset, int from, int to, byte[] source, byte[] target) {
        return ByteArrays.copyInto(offset, from, to, source, target);
    }
}
