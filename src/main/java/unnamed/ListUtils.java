package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List factories (Kotlin's listOf, mutableListOf, arrayListOf) and their overflow errors.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static List listOf(Object... values) {
        return Arrays.asList(values);
    }

    public static List asList(Object... values) {
        return Arrays.asList(values);
    }

    public static ArrayList mutableListOf(Object... values) {
        return new ArrayList(Arrays.asList(values));
    }

    public static ArrayList arrayListOf(Object... values) {
        return mutableListOf(values);
    }

    public static ArrayList toMutableList(Object... values) {
        return mutableListOf(values);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public static void throwOverflow() {
        throwIndexOverflow();
    }
}
