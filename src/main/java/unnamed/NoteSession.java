/*
 * Holds a session over a note authority and a transport, hands out fresh copies of its key or
 * credential while it is usable, and keeps a freshness lease alive through an optional status
 * check. refresh counts attempts and confirmations in the snapshot and either renews the lease in
 * staleTracker or ends the session. transition and close share the state reference: the first move
 * away from OPEN is kept, then close disarms the tracker, cancels closeTimer, closes authority and
 * transport, and notifies onClosed.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

public final class NoteSession implements AutoCloseable {

    public final Entry identity;

    public final String controller;

    public final long connectionId;

    public final ReceivedNote authority;

    public final NoteClient transport;

    public final Task releaseStatusCheck;

    public final SwitchTask2 onClosed;

    public final FlowController staleTracker;

    /**
     * Starts OPEN; only the first compareAndSet from OPEN succeeds, so it keeps the first reason
     * the session ended.
     */
    public final AtomicReference<SessionState3> state;

    /**
     * Cancelled on close, without interrupting, when set.
     */
    public volatile ScheduledFuture closeTimer;

    public volatile NoteViewDiagnostics snapshot;

    public NoteSession(final Entry identity, final String controller, final long connectionId, final ReceivedNote authority, final NoteClient transport, final DispatchTask7 task, final SwitchTask2 listener) {
        this.identity = identity;
        this.controller = controller;
        this.connectionId = connectionId;
        this.authority = authority;
        this.transport = transport;
        this.releaseStatusCheck = task;
        this.onClosed = listener;
        this.staleTracker = new FlowController();
        this.state = new AtomicReference<>(SessionState3.OPEN);
        this.snapshot = new NoteViewDiagnostics(0, 0, null, SessionState3.OPEN, EmptyList.INSTANCE);
    }

    /**
     * Validates the authority under its lock, copies the secret under the holder's lock, then
     * validates again; if validity was lost in between, the copy is zeroed before failing, so no
     * key leaves a revoked session. A holder that carries extra data fails with CONTEXT instead of
     * yielding a key.
     */
    public final char[] copyKey() {
        if (isUsable()) {
            ReceivedNote authority = this.authority;
            char[] key;
            synchronized (authority) {
                if (!authority.isValid()) {
                    authority.close();
                    RelayFailures.raise(RelayErrorCode.REVOKED);
                    throw null;
                }
                SecretBundle holder = authority.stream;
                synchronized (holder) {
                    if (holder.closed) {
                        Clamp.fail(ConnectionState2.CLOSED);
                        throw null;
                    }
                    if (holder.extra != null) {
                        Clamp.fail(ConnectionState2.CONTEXT);
                        throw null;
                    }
                    char[] secret = (char[]) holder.secret;
                    // The returned array is a new copy owned by the caller; the holder's secret is
                    // untouched.
                    key = Arrays.copyOf(secret, secret.length);
                }
                if (!authority.isValid()) {
                    Arrays.fill(key, 0, key.length, '\0');
                    authority.close();
                    RelayFailures.raise(RelayErrorCode.REVOKED);
                    throw null;
                }
            }
            return key;
        }
        ThrowHelpers.throwIllegalState("Check failed.");
        return null;
    }

    /**
     * Same lock and double validity check as copyKey, but returns a duplicate of the holder's
     * extra context, or null when there is none; a duplicate made before a revocation is closed
     * before the failure is raised.
     */
    public final NoteContent copyCredential() {
        if (isUsable()) {
            ReceivedNote authority = this.authority;
            NoteContent credential;
            synchronized (authority) {
                if (!authority.isValid()) {
                    authority.close();
                    RelayFailures.raise(RelayErrorCode.REVOKED);
                    throw null;
                }
                SecretBundle holder = authority.stream;
                synchronized (holder) {
                    if (holder.closed) {
                        Clamp.fail(ConnectionState2.CLOSED);
                        throw null;
                    }
                    NoteContent context = (NoteContent) holder.extra;
                    if (context != null) {
                        credential = context.duplicate();
                    } else {
                        credential = null;
                    }
                }
                if (!authority.isValid()) {
                    if (credential != null) {
                        credential.close();
                    }
                    authority.close();
                    RelayFailures.raise(RelayErrorCode.REVOKED);
                    throw null;
                }
            }
            return credential;
        }
        ThrowHelpers.throwIllegalState("Check failed.");
        return null;
    }

    /**
     * Without a release status check only the authority matters; with one, the stale tracker must
     * also still be valid.
     */
    public final boolean isUsable() {
        return this.authority.isValid() && (this.releaseStatusCheck == null || this.staleTracker.isValid());
    }

    public final synchronized void refresh() {
        long refreshStartedNs = System.nanoTime();
        // Updates the snapshot with the incremented attempt count before any check, so refreshes
        // that end early are also counted.
        this.snapshot = NoteViewDiagnostics.copy(this.snapshot, this.snapshot.attempted + 1, 0, null, 30);
        if (!isUsable()) {
            transition(SessionState3.AUTHORITY_OR_LEASE_ENDED);
            return;
        }
        Object outcome;
        try {
            Task check = this.releaseStatusCheck;
            // With no check configured the outcome is false, which ends the session as
            // STATUS_UNAVAILABLE.
            outcome = check != null && (Boolean) check.invoke();
        } catch (Throwable e) {
            outcome = new FailedResult(e);
        }
        if (outcome instanceof FailedResult) {
            Throwable e = ((FailedResult) outcome).exception;
            // Maps the exception to a short reason, for example an IOException gives IO and a
            // RelayFailure carrying REVOKED gives RELAY_REVOKED.
            String reason = e instanceof RelayFailure ? "RELAY_" + ((RelayFailure) e).error.name()
                    : e instanceof IOException ? "IO"
                    : e instanceof IllegalArgumentException ? "INVALID_RESPONSE"
                    : e instanceof IllegalStateException ? "STATE_ENDED" : "OTHER";
            this.snapshot = NoteViewDiagnostics.copy(this.snapshot, 0, 0, reason, 27);
            transition(SessionState3.STATUS_FAILED);
            return;
        }
        if (!(Boolean) outcome) {
            transition(SessionState3.STATUS_UNAVAILABLE);
            return;
        }
        FlowController tracker = this.staleTracker;
        boolean renewed = false;
        synchronized (tracker) {
            if (tracker.isValid()) {
                long now = ((Number) ((Task) tracker.state).invoke()).longValue();
                // Worked case: start 0 ns and tracker clock 9.5e9 gives 9.5e9 minus 1e10, which is
                // negative, so the lease is renewed with deadline 1e10; a clock of 1.2e10 misses
                // and disarms. Comparing a difference rather than the values keeps the test
                // correct across long wraparound.
                long deadline = refreshStartedNs + 10000000000L;
                // renew only if the check finished within ten seconds
                if (now - deadline < 0L) {
                    tracker.deadline = deadline;
                    renewed = true;
                }
            }
            if (!renewed) {
                // A lease that was not renewed is disarmed under the tracker lock before the
                // session ends.
                tracker.armed = false;
            }
        }
        if (renewed) {
            this.snapshot = NoteViewDiagnostics.copy(this.snapshot, 0, this.snapshot.confirmed + 1, null, 25);
            return;
        }
        transition(SessionState3.FRESHNESS_EXPIRED);
    }

    /**
     * Retries only while the state is still OPEN, so a concurrent end reason already stored is
     * kept; close runs either way.
     */
    public final void transition(SessionState3 target) {
        AtomicReference<SessionState3> currentState;
        SessionState3 open;
        do {
            currentState = this.state;
            open = SessionState3.OPEN;
        } while (!currentState.compareAndSet(open, target) && currentState.get() == open);
        close();
    }

    @Override
    public final void close() {
        AtomicReference<SessionState3> currentState = this.state;
        do {
            // Only a direct close from OPEN records CALLER_CLOSED; after a transition the state is
            // no longer OPEN and this branch is skipped.
            if (currentState.compareAndSet(SessionState3.OPEN, SessionState3.CALLER_CLOSED)) {
                // collects the closing caller's stack frames; the result is not kept
                StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                ItemSequence frames = stackTrace.length == 0 ? EmptyItemSequence.INSTANCE : new ArrayItemSequence(0, stackTrace);
                FrameFunction frameFilter = new FrameFunction(4);
                ItemSequence firstFrames = SequenceOps.take(new FilteredSource(frames, true, frameFilter), 4);
                FrameFunction frameMapper = new FrameFunction(5);
                SequenceOps.toList(new TransformedIterable(firstFrames, frameMapper));
                break;
            }
        } while (currentState.get() == SessionState3.OPEN);
        // The cleanup below runs on every call, so repeated closes repeat it and notify onClosed
        // again.
        synchronized (this.staleTracker) {
            this.staleTracker.armed = false;
        }
        Future future = this.closeTimer;
        if (future != null) {
            future.cancel(false);
        }
        this.authority.close();
        this.transport.close();
        this.onClosed.dispatch(this);
    }

    @Override
    public final String toString() {
        // Fixed text, so logging a session shows neither its identity nor its key.
        return "SocialNoteView(RAM_ONLY)";
    }
}
