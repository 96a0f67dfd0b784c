/*
 * Decides whether a RecoveryOriginWork item is flagged: an origin whose retry falls due after the
 * cutoff is never flagged; any other item is flagged unless it is verified and, when membersOnly
 * is set, its origin is in members.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;

public final class VisibilityFilter implements KotlinFunction1 {
    public final DualHolder snapshot;
    public final boolean membersOnly;
    public final HashSet members;
    public final long cutoff;

    public VisibilityFilter(DualHolder dualHolder, boolean z, HashSet hashSet, long j) {
        this.snapshot = dualHolder;
        this.membersOnly = z;
        this.members = hashSet;
        this.cutoff = j;
    }

    @Override
    public final Object d(Object obj) {
        boolean z;
        RecoveryOriginWork it = (RecoveryOriginWork) obj;
        // The first value of the snapshot pair is read as a map from origin to RetrySchedule.
        HashMap schedules = (HashMap) this.snapshot.first;
        RetrySchedule retrySchedule = (RetrySchedule) schedules.get(it.origin);
        // The comparison is strict: with cutoff 100, dueAt 150 gives false, while dueAt 100 falls
        // through to the checks below.
        if (retrySchedule != null && this.cutoff < retrySchedule.dueAt) {
            z = false;
        } else {
            // With membersOnly false, membership is ignored and a verified item alone gives false.
            if (it.verified && (!this.membersOnly || this.members.contains(it.origin))) {
                z = false;
            } else {
                z = true;
            }
        }
        return Boolean.valueOf(z);
    }
}
