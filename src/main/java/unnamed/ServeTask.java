/*
 * Runs one serve step for a reservation, at most once. It snapshots the session's token and key
 * under the session lock, sends them with its own key bytes through the server's relay handler,
 * and hands the result to the server's completeServe. Whichever of run or cancel claims started
 * first wins, and release, guarded by finished, then zeroes the key bytes and updates the session
 * and server counters exactly once.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServeTask implements Runnable, ServeHandle {
    public final Connection2 server;
    public final ReservationHandle session;
    public final long sequence;
    public final byte[] keyBytes;
    public final String label;
    public final AtomicBoolean started;
    public final AtomicBoolean finished;
    public final long startTime;

    public ServeTask(Connection2 connection2, ReservationHandle reservationHandle, long l, byte[] byArray, String string) {
        this.server = connection2;
        this.session = reservationHandle;
        this.sequence = l;
        this.keyBytes = byArray;
        this.label = string;
        this.started = new AtomicBoolean(false);
        this.finished = new AtomicBoolean(false);
        // Read from the same server clock that isStale and logTiming use, so all three work in the
        // same units.
        this.startTime = ((Number) connection2.clock.invoke()).longValue();
    }

    @Override
    public final boolean isStale() {
        // Stale once more than 5 s (in nanoseconds) have passed, or if the clock went backwards.
        long l = ((Number) this.server.clock.invoke()).longValue() - this.startTime;
        return 0L > l || l >= 5000000000L;
    }

    @Override
    public final void cancel() {
        // Claiming started here makes a later run return at once, so a cancelled task never
        // reaches the relay.
        if (this.started.compareAndSet(false, true)) {
            this.release();
        }
    }

    public final void release() {
        if (!this.finished.compareAndSet(false, true)) {
            return;
        }
        Arrays.fill(this.keyBytes, 0, this.keyBytes.length, (byte) 0);
        Object object = this.session;
        // Retries and seenKeys change under the session's lock, the same lock run holds while
        // reading the token and key.
        synchronized (object) {
            ReservationHandle reservationHandle = this.session;
            int n = reservationHandle.retries;
            reservationHandle.retries = n - 1;
            this.session.seenKeys.remove(this);
        }
        this.server.activeCount.decrementAndGet();
    }

    public final void logTiming(long l) {
        long l2 = ((Number) this.server.clock.invoke()).longValue();
        // Example: with startTime 0, a run start of 300 000 000 and now at 1 500 000 000 ns, the
        // total is 1500 ms. That is logged as serve-slow:300+1200, where the w part is the wall
        // clock minus the total.
        long l3 = (l2 - this.startTime) / 1000000L;
        if (l3 >= 1000L) {
            String string = "serve-slow:" + (l - this.startTime) / 1000000L + "+" + (l2 - l) / 1000000L + ":w" + (System.currentTimeMillis() - l3);
            Diagnostics.instance.log(string);
        }
    }

    @Override
    public final void run() {
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        long l = ((Number) this.server.clock.invoke()).longValue();
        try {
            if (this.isStale()) {
                Diagnostics.instance.log("serve-stale");
            } else {
                SharedSecret sharedSecret;
                byte[] byArray;
                ReservationHandle reservationHandle;
                String string;
                // The token, key copy and handle reference are taken together under the lock so
                // they stay consistent. A missing key or token throws and is handled by the catch
                // below.
                synchronized (this.session) {
                    sharedSecret = this.session.buildToken();
                    byte[] sessionKey = this.session.sessionKey;
                    if (sessionKey == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    byArray = Arrays.copyOf(sessionKey, sessionKey.length);
                    reservationHandle = this.session;
                    string = reservationHandle.token;
                    if (string == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                }
                try {
                    RelayTask relayTask = this.server.windowHolder;
                    if (relayTask == null) {
                        // If the relay handler was never set this throws, which also ends in the
                        // catch below.
                        Objects2.throwUninitialized("onRequest");
                        throw null;
                    }
                    TaskKeyPair taskKeyPair = (TaskKeyPair) relayTask.handleRelayMessage(reservationHandle.handleId, sharedSecret, this.keyBytes, new RequestPolicy(ChannelKind.CONTROL, null, 6));
                    try {
                        Set enhanced = Connection2.enhanced;
                        if (!this.session.isUsable() || !((Boolean) taskKeyPair.task.invoke()).booleanValue()) {
                            // An unusable session, or a relay task that reports false, aborts the
                            // serve through Curve25519Field.raise with CloseReason.REVOKED instead
                            // of completing it.
                            Curve25519Field.raise(CloseReason.REVOKED);
                            throw null;
                        }
                        this.server.completeServe(this.session, this.sequence, taskKeyPair.key, string, byArray, this.label, taskKeyPair.task);
                    }
                    finally {
                        // The relay key is wiped whether or not completeServe succeeds.
                        Arrays.fill(taskKeyPair.key, 0, taskKeyPair.key.length, (byte) 0);
                    }
                }
                finally {
                    Arrays.fill(byArray, 0, byArray.length, (byte) 0);
                }
            }
        }
        catch (Throwable throwable) {
            try {
                Diagnostics.instance.log("serve:" + Diagnostics.describeError(throwable));
                // The error is logged, and the session is failed unless its guard is already set.
                if (!this.session.guard.isSet()) {
                    this.server.failSession(this.session, "serve-control");
                }
            }
            catch (Throwable throwable2) {
                // If handling the error itself throws, timing and release still run before that
                // error propagates.
                this.logTiming(l);
                this.release();
                throw throwable2;
            }
        }
        // Stale, successful and handled-error runs all end here, so release happens on every path
        // once run has claimed the task.
        this.logTiming(l);
        this.release();
    }
}
