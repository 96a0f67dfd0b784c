package unnamed;

import java.util.NoSuchElementException;

/**
 * Throw helpers: each method throws and never returns normally. An error enum is turned into the
 * exception that its domain uses (account operations, recovery sync, the recovery wire); any
 * other enum becomes an IllegalStateException named after the constant.
 */
public final class Failures {
    private Failures() {
    }

    public static RuntimeException exceptionFor(Enum code) {
        if (code instanceof ProtocolErrorCode) {
            return new AccountOperationException((ProtocolErrorCode) code);
        }
        if (code instanceof ErrorCode11) {
            return new RecoveryBackupException((ErrorCode11) code);
        }
        if (code instanceof SyncStatus) {
            return new RecoveryOperationRejectedException((SyncStatus) code);
        }
        if (code instanceof RejectReason) {
            return new RecoveryWireException((RejectReason) code);
        }
        return new IllegalStateException(code.name());
    }

    public static void raise(Enum code) {
        if (code instanceof CloseReason) {
            sneakyThrow(new LoopbackTransportException((CloseReason) code));
        }
        throw exceptionFor(code);
    }

    public static void fail(Enum code) {
        raise(code);
    }

    public static void failWith(Enum code) {
        raise(code);
    }

    public static void failState(Enum code) {
        raise(code);
    }

    public static void reject(Enum code) {
        raise(code);
    }

    public static void errorWith(Object failure) {
        if (failure instanceof Throwable) {
            sneakyThrow((Throwable) failure);
        }
        if (failure instanceof Enum) {
            raise((Enum) failure);
        }
        throw new IllegalStateException(String.valueOf(failure));
    }

    public static void fail(Enum code, String message, Throwable cause) {
        throw new ParseException(code, code.name() + ": " + message, cause);
    }

    public static void fail(String code, String message) {
        throw new IllegalArgumentException(code + ": " + message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void checkFailed() {
        throw new IllegalStateException("Check failed.");
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void invalid(String message, Throwable cause) {
        throw new IllegalArgumentException(message, cause);
    }

    public static void noSuchElement(String message) {
        throw new NoSuchElementException(message);
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    /** A when over an enum met a constant that none of its branches names. */
    public static void noBranchMatched() {
        throw new IllegalStateException("No branch matched.");
    }

    public static void noMatch() {
        noBranchMatched();
    }

    public static void unsupported() {
        throw new UnsupportedOperationException();
    }

    /** Ends a flow whose state changed while it ran. */
    public static void abort() {
        throw new java.util.concurrent.CancellationException();
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
