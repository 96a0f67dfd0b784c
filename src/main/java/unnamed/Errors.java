package unnamed;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;

/**
 * Helpers that throw the app's failures, plus a few small operations that callers reach through
 * the same name. The throwing helpers never return; callers still write "throw null" or "return"
 * after them because Java cannot tell.
 */
public final class Errors {
    private Errors() {
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void state(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwMessage(String message) {
        throw new IllegalStateException(message);
    }

    /** A meeting failure named by its code, such as "NO_ACCOUNT" or "MEETING_UI_CHANGED". */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** The operation has no defined result for this input, such as inverting zero. */
    public static void fail() {
        throw new ArithmeticException();
    }

    public static void fail(ConnectionErrorCode code) {
        throw new ClosedException(code, 0);
    }

    public static void failWith(ConnectionErrorCode code) {
        throw new ClosedException(code, 0);
    }

    public static void invalidState() {
        throw new IllegalStateException("INVALID_STATE");
    }

    public static void noWhenBranch() {
        throw new NoWhenBranchMatchedException();
    }

    public static void noWhenBranchMatched() {
        throw new NoWhenBranchMatchedException();
    }

    public static void noSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void throwCause(ProtocolErrorCode code) {
        throw new AccountOperationException(code);
    }

    /**
     * Makes field accessible when checkAccessible is set. Returns the failure instead of throwing
     * it, or null on success.
     */
    public static RuntimeException trySetAccessible(Field field, boolean checkAccessible) {
        if (!checkAccessible) {
            return null;
        }
        try {
            field.setAccessible(true);
            return null;
        } catch (SecurityException e) {
            return e;
        } catch (RuntimeException e) {
            return e;
        }
    }

    /** Replaces the stack of a preallocated failure with one frame naming where it stands for. */
    public static Throwable setOriginStack(Throwable error, Class origin, String method) {
        error.setStackTrace(new StackTraceElement[]{new StackTraceElement(origin.getName(), method, null, -1)});
        return error;
    }

    /** A digest is being built: only a real instance may be registered. */
    public static void openSession(Object digest) {
        digest.getClass();
    }

    /** The 32-byte value that stands for a grant's secret key in a request: its SHA-256. */
    public static byte[] deriveSecret(byte[] secretKey) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(secretKey);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The social roster refresh, as the table manager calls it (see RelayProtocol2.applyBatch). */
    public static void applyBatch(ResultProvider circles, TaskSupplier contacts, ThrowHelpers pairing,
            TaskSupplier requireCurrent, RosterEqualityChecker store, RosterEqualityChecker unchanged, Task onChange) {
        RelayProtocol2.applyBatch(circles, contacts, pairing, requireCurrent, store, unchanged, onChange);
    }

    /** Whether the read counters match the members' event counts (see RelayProtocol2.matchesCounters). */
    public static boolean matchesCounters(java.util.LinkedHashSet eligible, java.util.Map lastRead, Transform counts) {
        return RelayProtocol2.matchesCounters(eligible, lastRead, counts);
    }
}
