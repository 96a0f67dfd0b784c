package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a live recovery exchange has found so far: the places it may deliver to, the chosen one
 * first. Closing drops them.
 */
public final class RecoveryLiveSave implements AutoCloseable {
    private final ArrayList candidates = new ArrayList();
    private boolean closed;

    /** The candidates as they stand now. */
    public static final class State {
        public final List candidates;

        State(List candidates) {
            this.candidates = candidates;
        }
    }

    public final synchronized void add(RecoveryInboxCandidateSnapshot candidate) {
        if (!closed) {
            candidates.add(candidate);
        }
    }

    /** Puts the candidate first, in place of any earlier one for the same origin. */
    public final synchronized void select(RecoveryInboxCandidateSnapshot candidate) {
        if (closed) {
            return;
        }
        for (int i = candidates.size() - 1; i >= 0; i--) {
            if (((RecoveryInboxCandidateSnapshot) candidates.get(i)).originId.equals(candidate.originId)) {
                candidates.remove(i);
            }
        }
        candidates.add(0, candidate);
    }

    public final synchronized State currentState() {
        return new State(Collections.unmodifiableList(new ArrayList(candidates)));
    }

    @Override
    public final synchronized void close() {
        closed = true;
        candidates.clear();
    }

    @Override
    public final String toString() {
        return "RecoveryLiveSave(REDACTED)";
    }
}
