/*
 * Tracks dispatch state per target name for one owner at a time and returns records for targets
 * that are due and have nothing in flight. collectDue resets the state when the owner changes and
 * drops names that are no longer requested. It builds a fresh state with a new phase when a name
 * is new or its start time has changed. On each due pass it advances the next due time and issues
 * at most one outstanding SessionRecord per name. complete takes that record back, clears the
 * slot, records the first success and reports whether the state is still current. Both methods are
 * synchronized and share the entries map and the interval statistics.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class PhaseScheduler {
    public static final SecureRandom random = new SecureRandom();

    public final Transform phaseSource;
    /**
     * Maps each target name to its TimeWindow in insertion order; it is cleared whenever
     * collectDue sees a different owner.
     */
    public final LinkedHashMap entries;
    public Object owner;
    /**
     * Smallest and largest gap between consecutive dispatches after a first success; the extreme
     * starting values make the first measured gap set both.
     */
    public long minInterval;
    public long maxInterval;

    public PhaseScheduler() {
        ByteEncoder phaseSource = new ByteEncoder(12);

        this.phaseSource = phaseSource;
        this.entries = new LinkedHashMap();

        this.minInterval = Long.MAX_VALUE;
        this.maxInterval = Long.MIN_VALUE;
    }

    public final synchronized ArrayList collectDue(Object owner, long currentTime, Map desiredTargets) {
        if (owner != this.owner) {
            this.entries.clear();

            this.owner = owner;
        }

        // keySet is a live view, so this removes the states of names missing from desiredTargets.
        this.entries.keySet().retainAll(desiredTargets.keySet());

        ArrayList dispatchRecords = new ArrayList();
        Set<Map.Entry> entrySet = (Set<Map.Entry>) desiredTargets.entrySet();

        for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
            Object objectEntry = iterator.next();

            Map.Entry entry = (Map.Entry<?, ?>) objectEntry;

            String name = (String) entry.getKey();
            long startTime = ((Number) entry.getValue()).longValue();

            TimeWindow targetState = (TimeWindow) this.entries.get(name);

            // A new name or a changed start time replaces the state, which discards any record
            // still outstanding on the old one.
            if (targetState == null || targetState.startTime != startTime) {
                long phase = ((Number) this.phaseSource.invoke(10000L)).longValue();

                // phaseSource must yield a value in [0, 10000); anything else is rejected rather
                // than stored.
                if (0L > phase || phase >= 10000L) {
                    throw new IllegalArgumentException("The phase must be within one period");
                }

                TimeWindow newState = new TimeWindow(startTime, currentTime, phase);

                this.entries.put(name, newState);

                targetState = newState;
            }

            TimeWindow state = targetState;

            // currentDelay holds the next due time. Before any success it comes from maxDelay with
            // 2000; after one, from lastAttempt + maxDelay with 10000.
            if (currentTime >= state.currentDelay) {
                Number lastTime = state.lastAttempt;

                state.currentDelay = lastTime == null ? ProtocolCodec.nextBoundary(state.maxDelay, 2000L, currentTime) : ProtocolCodec.nextBoundary(
                        lastTime.longValue() + state.maxDelay,
                        10000L,
                        currentTime
                );

                // While a record is outstanding no new one is issued, although the due time above
                // still advances.
                if (state.handler == null) {
                    SessionRecord dispatchRecord = new SessionRecord(name, state, currentTime);

                    state.handler = dispatchRecord;

                    if (state.lastAttempt != null) {
                        Number previousTime = state.nextTime;

                        if (previousTime != null) {
                            // Example: dispatches at 20000 and then 30500 give a delta of 10500,
                            // which updates minInterval or maxInterval as needed.
                            long delta = currentTime - previousTime.longValue();

                            if (delta < this.minInterval) {
                                this.minInterval = delta;
                            }

                            if (delta > this.maxInterval) {
                                this.maxInterval = delta;
                            }
                        }

                        state.nextTime = currentTime;
                    }

                    dispatchRecords.add(dispatchRecord);
                }
            }
        }

        return dispatchRecords;
    }

    public final synchronized boolean complete(SessionRecord record, boolean success, long currentTime) {
        TimeWindow state = record.target;

        // A record that no longer owns the state, for example one already completed or one from a
        // replaced state, changes nothing.
        if (state.handler != record) {
            return false;
        }

        state.handler = null;

        // Only the first success sets lastAttempt; later successes leave it and the due time as
        // they are.
        if (success && state.lastAttempt == null) {
            state.lastAttempt = record.timestamp;

            state.currentDelay = ProtocolCodec.nextBoundary(
                    record.timestamp + state.maxDelay,
                    10000L,
                    currentTime
            );
        }

        // False when the name was dropped or its state replaced after the record was issued.
        return this.entries.get(record.name) == state;
    }
}
