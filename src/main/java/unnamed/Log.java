package unnamed;

/**
 * Throw helpers for failed checks, in the manner of Kotlin's check, error and requireNotNull:
 * every method throws and never returns normally, so callers still write "return null" after
 * them. Error enums go through Failures, which picks the exception of their domain.
 */
public final class Log {
    private Log() {
    }

    /** A failed state check with the given message, as Kotlin's error(message). */
    public static void warn(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail() {
        throw new IllegalStateException("Check failed.");
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void logUnexpectedState() {
        throw new IllegalStateException("Check failed.");
    }

    public static void missingValue() {
        throw new IllegalStateException("Required value was null.");
    }

    public static void reportUnclosable() {
        throw new IllegalStateException("Resource could not be closed");
    }

    /** The value is appended to the prefix: prefix "Invalid algorithm: " with x gives "Invalid algorithm: x". */
    public static void report(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void unsupported() {
        throw new UnsupportedOperationException();
    }

    /** A when-expression reached a branch that no case covers. */
    public static void unexpected() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void unexpectedBranch() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void raise(Enum code) {
        Failures.raise(code);
    }

    public static void error(Enum code) {
        Failures.raise(code);
    }

    public static void reportError(Enum code) {
        Failures.raise(code);
    }

    public static void logMissing(Enum code) {
        Failures.raise(code);
    }
}
