/*
 * Completes a pending future from an asynchronous result, checked against an absolute nanoTime
 * deadline and the session. Kind 0 checks an acknowledgement and always wipes its bytes
 * afterwards. The other kind delivers the value only while the session is usable and the deadline
 * has not passed, and otherwise passes the value to SecureSession2.wipe.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

/**
 * Completion callback selected by kind. Kind 0 checks an acknowledgement and completes result with
 * UnitType.a. Any other kind passes the value through to result.
 */
public final class ZeroingCompletionHandler implements KotlinFunction2 {
    public final int kind;

    public final SecureSession2 session;

    public final CompletableFuture result;

    /**
     * An absolute deadline on the System.nanoTime() scale, not a duration.
     */
    public final long deadlineNanos;

    public ZeroingCompletionHandler(CompletableFuture result, SecureSession2 session, long deadlineNanos, int kind) {
        this.kind = kind;
        this.result = result;
        this.session = session;
        this.deadlineNanos = deadlineNanos;
    }

    @Override
    public final Object c(Object value, Object failure) {
        int kind = this.kind;
        UnitType unit = UnitType.a;
        long deadlineNanos = this.deadlineNanos;
        SecureSession2 session = this.session;
        CompletableFuture result = this.result;
        switch (kind) {
            case 0: {
                byte[] ack = (byte[]) value;
                Throwable error = (Throwable) failure;
                if (error != null) {
                    result.completeExceptionally(error);
                } else {
                    try {
                        // Called before the acknowledgement is checked. Anything it throws fails
                        // result through the catch below.
                        SecureSession2.remainingMillis(session, deadlineNanos);
                        // A null ack throws here and fails result, and the finally block then has
                        // nothing to wipe.
                        ack.getClass();
                        RelayWire.checkAck(ack);
                        result.complete(unit);
                    } catch (Throwable checkError) {
                        result.completeExceptionally(checkError);
                    } finally {
                        // the acknowledgement bytes are wiped whatever the outcome
                        if (ack != null) {
                            Arrays.fill(ack, 0, ack.length, (byte) 0);
                        }
                    }
                }
                break;
            }
            default: {
                Throwable error = (Throwable) failure;
                // Failures are mapped by ErrorMapper. A success is delivered only if the session
                // is usable and the current time is before deadlineNanos. The test uses nanoTime()
                // - deadlineNanos < 0, which stays correct across nanoTime wraparound: a deadline
                // of 1000 and a time of 900 give -100, still in time.
                if (error != null) {
                    result.completeExceptionally(ErrorMapper.toProtocolError(error));
                } else if (session.isUsable() && System.nanoTime() - deadlineNanos < 0) {
                    // complete returns false when result was already completed. The value then
                    // goes to no one, so it is wiped.
                    if (!result.complete(value)) {
                        SecureSession2.wipe(value);
                    }
                } else {
                    SecureSession2.wipe(value);
                    // If the session is unusable or the deadline has passed, the value is wiped
                    // and the caller gets a ClosedException with REVOKED.
                    result.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                }
                break;
            }
        }
        return unit;
    }
}
