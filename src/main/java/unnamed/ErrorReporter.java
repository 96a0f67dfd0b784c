package unnamed;

import java.util.NoSuchElementException;

/**
 * Throw helpers: each static method throws and never returns normally. An error enum becomes the
 * exception of its domain (relay service, recovery relay, recovery wire, private tables); a code
 * with a message becomes a tagged exception; a number is a TLS alert. As an object it is a
 * decompiled lambda whose mode picks the job.
 */
public final class ErrorReporter implements BiFunction2, ResultHandler {
    public final int mode;

    public ErrorReporter(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke(Object a, Object b) {
        switch (this.mode) {
            case 7:
                // A value that completes after its holder was detached is released here.
                if (a instanceof AutoCloseable) {
                    Objects2.closeFinally((AutoCloseable) a, new IllegalStateException("detached"));
                }
                return Unit.INSTANCE;
            case 8: {
                // Merging two revisions of one peer keeps the later one.
                AttemptRevision old = (AttemptRevision) a;
                AttemptRevision next = (AttemptRevision) b;
                return next.revision >= old.revision ? next : old;
            }
            case 12:
                // A notification transport opens its relay client on the session pool, with the
                // session's liveness check as the client's supplier.
                return new DraraNexRelayClient((RelaySession2) a, (Task) b);
            default:
                throw new IllegalStateException("No branch for mode " + this.mode);
        }
    }

    public static RuntimeException exceptionFor(Enum code) {
        if (code instanceof ErrorKind2) {
            return new RelayServiceException((ErrorKind2) code);
        }
        if (code instanceof ErrorCode) {
            return new RecoveryRelayRejectedException((ErrorCode) code);
        }
        if (code instanceof RejectReason) {
            return new RecoveryWireException((RejectReason) code);
        }
        if (code instanceof StorageStatus) {
            return new PrivateTableOperationException((StorageStatus) code);
        }
        return Failures.exceptionFor(code);
    }

    public static void report(Enum code) {
        throw exceptionFor(code);
    }

    public static void fail(Enum code) {
        report(code);
    }

    public static void failWith(String message) {
        failRequirement(message);
    }

    public static void failWith(Enum code) {
        report(code);
    }

    public static void raise(Enum code) {
        report(code);
    }

    public static void reject(Enum code) {
        report(code);
    }

    public static void reportError(Enum code) {
        report(code);
    }

    public static void reportErrorKind(Enum code) {
        report(code);
    }

    /** A recovery control capsule or exchange that fails its checks. */
    public static void reportExchange(CapsuleError error) {
        throw new RecoveryControlException(error);
    }

    public static void reportGuard(Enum code) {
        report(code);
    }

    public static void rejectTrust(Enum code) {
        report(code);
    }

    public static void trustFailure(Enum code) {
        report(code);
    }

    public static void reportStatus(Enum code) {
        report(code);
    }

    public static void throwError(Enum code) {
        report(code);
    }

    public static void throwRelayError(Enum code) {
        report(code);
    }

    /** A failed requirement (Kotlin's require). */
    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalArgument(String message) {
        failRequirement(message);
    }

    public static void throwIllegalArgument(String message) {
        failRequirement(message);
    }

    public static void invalidArgument(String message) {
        failRequirement(message);
    }

    public static void requireFailed(String message) {
        failRequirement(message);
    }

    public static void require(String message) {
        failRequirement(message);
    }

    public static void throwInvalid(String message) {
        failRequirement(message);
    }

    public static void warn(String message) {
        failRequirement(message);
    }

    public static void reject(String message) {
        failRequirement(message);
    }

    public static void raise(String message) {
        failRequirement(message);
    }

    public static void reportError(String message) {
        failRequirement(message);
    }

    public static void throwMessage(String message) {
        failRequirement(message);
    }

    public static void failWithValue(Object value, String message) {
        failRequirement(message + value);
    }

    public static void throwFormatted(String format, Object[] args) {
        failRequirement(String.format(format, args));
    }

    public static void failWithParams(String a, int first, String b, int second, int close) {
        failRequirement(a + first + b + second + (char) close);
    }

    /** A failed check or an unexpected state (Kotlin's check and error). */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        fail(message);
    }

    public static void check(String message) {
        fail(message);
    }

    /** A document's content or metadata failed its checks. */
    public static void reportContent(StorageStatus status) {
        report(status);
    }

    public static void reportContent(String message) {
        fail(message);
    }

    public static void reportMessage(String message) {
        fail(message);
    }

    public static void report() {
        fail("Check failed.");
    }

    public static void fail() {
        report();
    }

    public static void failMissing() {
        fail("Required value was null.");
    }

    public static void unexpected() {
        report();
    }

    public static void failUnexpected() {
        report();
    }

    public static void logError(Exception cause, String message) {
        throw new IllegalStateException(message + cause.getMessage(), cause);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwNoSuchElement() {
        noSuchElement();
    }

    public static void reportNoSuchElement() {
        noSuchElement();
    }

    public static void failEnd() {
        noSuchElement();
    }

    public static void failEmpty() {
        throw new NoSuchElementException("Collection is empty.");
    }

    public static void reportEmpty() {
        failEmpty();
    }

    /** A coded failure that callers tell apart by its tag. */
    public static void report(String code, String message) {
        throw new TaggedArgumentException(code, message);
    }

    public static void fail(String code, String message) {
        report(code, message);
    }

    public static void failWithCode(String code, String message) {
        report(code, message);
    }

    public static void reportSnapshot(String code, String message) {
        report(code, message);
    }

    /** A coded failure of durable input, with its cause. */
    public static void report(String code, String message, Exception cause) {
        throw new InvalidInputException(code, message, cause);
    }

    public static void log(String code, String message, Exception cause) {
        report(code, message, cause);
    }

    /** A fatal TLS alert. */
    public static void report(int alert, Throwable cause, String message) {
        throw ThrowHelpers.rethrow(new AlertException((short) alert, message, cause));
    }

    public static void reportCode(int alert, Throwable cause, String message) {
        report(alert, cause, message);
    }

    public static void failAlert(int alert, Throwable cause, String message) {
        report(alert, cause, message);
    }

    public static void raiseAlert(int alert, Throwable cause, String message) {
        report(alert, cause, message);
    }

    public static void reportIllegalArgument(String message) {
        failRequirement(message);
    }
}
