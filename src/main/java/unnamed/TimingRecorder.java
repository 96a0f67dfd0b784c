/*
 * Collects timing samples for named phases into bounded in-memory deques. Callers capture a token
 * of two clock readings and the calling thread, run the step, then turn the readings into elapsed
 * time since the recorder started, elapsed time since the token, and a second-clock delta kept
 * only on the token's thread. measure writes to the recent deque through recordSample, while
 * measureIfTracked, recordSpan and end write to the pending deque and swallow their own failures.
 * Both deques are guarded by the recorder's monitor.
 */
package unnamed;

import java.util.Objects;

public final class TimingRecorder {
    public Long recentEvictedAt;
    public Long pendingEvictedAt;
    public Long failedEvictedAt;
    public final Task epochClock;
    public final Task monotonicClock;
    public final long startNanos;
    public final BoundedDeque recentSamples;
    public final BoundedDeque pendingSamples;
    public final BoundedDeque failedSamples;
    public final Reporter reporter;
    /** The reporter under the name the vault's traced reads pass it by. */
    public final Reporter traceId;

    public TimingRecorder() {
        NanoTimeSupplier supplier = NanoTimeSupplier.INSTANCE;
        // startNanos is read once here and anchors the first elapsed value of every sample.
        Task clock = new NoopSupplier(29);
        this.epochClock = supplier;
        this.monotonicClock = clock;
        this.startNanos = ((Number) ((NanoTimeSupplier) this.epochClock).call()).longValue();
        this.recentSamples = new BoundedDeque(0);
        this.pendingSamples = new BoundedDeque(0);
        this.failedSamples = new BoundedDeque(0);
        this.reporter = new Reporter(this);
        this.traceId = this.reporter;
    }

    public static void recordSample(TimingRecorder recorder, TableEvent phase, EventToken token, CompletionStatus status, PeerState peerState, RelayRoute path, Integer httpCode, Integer evidenceCount, Long rateLimitSeconds, int mask) {
        // Each set mask bit swaps one argument for a default: 2 token, 4 status (to COMPLETE), 8
        // peerState, 16 path, 32 httpCode, 64 evidenceCount, 128 rateLimitSeconds. measure passes
        // 248 = 8+16+32+64+128, keeping its token and status and nulling the rest.
        EventToken token2 = (mask & 2) != 0 ? null : token;
        CompletionStatus status2 = (mask & 4) != 0 ? CompletionStatus.COMPLETE : status;
        PeerState peerState2 = (mask & 8) != 0 ? null : peerState;
        RelayRoute relayPath = (mask & 16) != 0 ? null : path;
        Integer httpCodeOrNull = (mask & 32) != 0 ? null : httpCode;
        Integer evidenceCountOrNull = (mask & 64) != 0 ? null : evidenceCount;
        Long rateLimitOrNull = (mask & 128) != 0 ? null : rateLimitSeconds;
        recorder.getClass();
        phase.getClass();
        long elapsedNanos = ((Number) recorder.epochClock.call()).longValue();

        long cpu;
        // The second clock is read only on the token's own thread; otherwise -1 marks the reading
        // unusable, so no elapsedCpuMs is produced.
        if (token2 == null || token2.thread != Thread.currentThread()) {
            cpu = -1L;
        } else {
            cpu = ((Number) recorder.monotonicClock.call()).longValue();
        }
        long startNanos = recorder.startNanos;
        // Negative differences clamp to 0 before integer division: start 5000000000 and now
        // 5300000000 give 300 ms; the token-relative value stays 0 without a token.
        long elapsedMs = Math.max(elapsedNanos - startNanos, 0L) / 1000000;
        long elapsedMs2 = 0;
        if (token2 != null) {
            elapsedMs2 = Math.max(elapsedNanos - token2.startNanos, 0L) / 1000000;
        }
        long startCpu;
        Long elapsedCpuMs;
        // Needs a token, a non-negative start reading and a reading at or after it; any other case
        // leaves elapsedCpuMs null rather than negative.
        if (token2 != null && (startCpu = token2.cpuStartNanos) >= 0 && cpu >= startCpu) {
            elapsedCpuMs = Long.valueOf((cpu - startCpu) / 1000000);
        } else {
            elapsedCpuMs = null;
        }
        // Only keep values that look like real HTTP status codes
        if (httpCodeOrNull != null) {
            int statusCodeOrNull = httpCodeOrNull.intValue();
            // The accepted range is 100 through 599, so 99 and 600 both become null.
            if (100 > statusCodeOrNull || statusCodeOrNull >= 600) {
                httpCodeOrNull = null;
            }
        }

        // Evidence counts are bounded to 0..8 and rate limits to 0..Integer.MAX_VALUE through
        // FieldElement's clamp helpers; nulls stay null.
        Integer admittedEvidenceCount = evidenceCountOrNull != null ? Integer.valueOf(FieldElement.clampInt(evidenceCountOrNull.intValue(), 0, 8)) : null;

        Long admittedRateLimitSeconds = rateLimitOrNull != null ? Long.valueOf(FieldElement.clampLong(rateLimitOrNull.longValue(), 0L, 2147483647L)) : null;

        PersonaTimingEvent personaTimingEvent = new PersonaTimingEvent(phase, elapsedMs, elapsedMs2, elapsedCpuMs, status2, peerState2, relayPath, httpCodeOrNull, admittedEvidenceCount, admittedRateLimitSeconds, null, null, 3072);
        synchronized (recorder) {
            // When the deque's capacity reads 512, the oldest sample is removed first and
            // recentEvictedAt keeps the largest timestampMs ever evicted, starting from
            // Long.MIN_VALUE when unset.
            if (recorder.recentSamples.capacity == 512) {
                Long first = recorder.recentEvictedAt;
                recorder.recentEvictedAt = Long.valueOf(Math.max(first != null ? first.longValue() : Long.MIN_VALUE, ((PersonaTimingEvent) recorder.recentSamples.removeFirst()).timestampMs));
            }
            recorder.recentSamples.addLast(personaTimingEvent);
        }

    }

    /**
     * Same eviction rule as the recent deque, tracked in pendingEvictedAt; being synchronized on
     * this, it shares the monitor recordSample locks.
     */
    public final synchronized void appendPendingSample(PersonaTimingEvent sample) {
        if (this.pendingSamples.capacity == 512) {
            Long pending = this.pendingEvictedAt;
            this.pendingEvictedAt = Long.valueOf(Math.max(pending != null ? pending.longValue() : Long.MIN_VALUE, ((PersonaTimingEvent) this.pendingSamples.removeFirst()).timestampMs));
        }
        this.pendingSamples.addLast(sample);
    }

    /** The same as measure. */
    public final Object timed(TableEvent phase, Task fn) {
        return measure(phase, fn);
    }

    public final Object measure(TableEvent phase, Task fn) {
        phase.getClass();
        EventToken token = captureSnapshot();
        Object result;
        CompletionStatus completionStatus;
        try {
            // A throwing step is recorded as FAILED and rethrown unchanged; the sample is written
            // only after fn returns or throws.
            result = fn.call();

            completionStatus = CompletionStatus.COMPLETE;
        } catch (Throwable th) {
            recordSample(this, phase, token, CompletionStatus.FAILED, null, null, null, null, null, 248);

            throw th;
        }
        recordSample(this, phase, token, completionStatus, null, null, null, null, null, 248);
        return result;
    }

    public final Object measureIfTracked(TableEvent phase, Task fn) {
        phase.getClass();
        EventToken token = null;
        try {
            // If taking the snapshot fails, fn still runs, just untimed.
            token = captureSnapshot();
        } catch (Throwable ignored) {
        }
        if (token == null) {
            return fn.call();
        }
        Object result;
        CompletionStatus completionStatus;
        try {
            result = fn.call();

            completionStatus = CompletionStatus.COMPLETE;
        } catch (Throwable th) {
            // recordSpan catches everything, so a timing failure cannot replace fn's exception or
            // result.
            recordSpan(phase, token, CompletionStatus.FAILED);
            throw th;
        }
        recordSpan(phase, token, completionStatus);
        return result;
    }

    public final void recordSpan(TableEvent phase, EventToken token, CompletionStatus status) {
        phase.getClass();
        try {
            // Same arithmetic as recordSample, but the sample goes to the pending deque with no
            // peer, path or HTTP fields; a null token throws inside the try and is swallowed,
            // recording nothing.
            long elapsedNanos = ((Number) this.epochClock.call()).longValue();

            long cpu;
            if (token.thread == Thread.currentThread()) {
                cpu = ((Number) this.monotonicClock.call()).longValue();
            } else {
                cpu = -1L;
            }
            long elapsedMs = Math.max(elapsedNanos - this.startNanos, 0L) / 1000000;
            long elapsedMs2 = Math.max(elapsedNanos - token.startNanos, 0L) / 1000000;


            long startCpu = token.cpuStartNanos;
            Long elapsedCpuMs;
            if (startCpu >= 0 && cpu >= startCpu) {
                elapsedCpuMs = Long.valueOf((cpu - startCpu) / 1000000);
            } else {
                elapsedCpuMs = null;
            }
            appendPendingSample(new PersonaTimingEvent(phase, elapsedMs, elapsedMs2, elapsedCpuMs, status, null, null, null, null, null, null, null, 4064));
        } catch (Throwable ignored) {
        }
    }

    public final EventToken captureSnapshot() {
        // Reads the first clock, then the second, then the current thread, so later deltas can
        // tell whether they run on the same thread.
        return new EventToken(((Number) this.epochClock.call()).longValue(), ((Number) this.monotonicClock.call()).longValue(), Objects.requireNonNull(Thread.currentThread()));
    }

    /** Starts a traced span: the clock readings that end measures from. */
    public final EventToken begin() {
        return captureSnapshot();
    }

    /** Ends a span started by begin, recording whether the step failed. */
    public final void end(TableEvent phase, EventToken span, Outcome outcome) {
        // Any outcome other than FAILED is recorded as COMPLETE.
        recordSpan(phase, span, outcome == Outcome.FAILED ? CompletionStatus.FAILED : CompletionStatus.COMPLETE);
    }

    /** Runs fn as one traced step; tracing is best effort and never changes the outcome. */
    public final Object trace(TableEvent phase, Task fn) {
        return measureIfTracked(phase, fn);
    }
}
