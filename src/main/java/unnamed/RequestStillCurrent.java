/*
 * Condition task telling whether a pending request still matches the activity's live state; every
 * check must pass for true.
 */
package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

public final class RequestStillCurrent implements Task {

    public final DraraNexTavoloActivity activity;

    public final long requestId;

    public final SecureBuffer state;

    public final LinearLayout container;

    public final RegexPattern request;

    public final boolean requireExclusive;

    public final boolean checkOther;

    public final ObjectDescription expected;

    public RequestStillCurrent(DraraNexTavoloActivity draraNexTavoloActivity, long requestId, SecureBuffer state, LinearLayout linearLayout, RegexPattern request, boolean requireExclusive, boolean checkOther, ObjectDescription expected) {
        this.activity = draraNexTavoloActivity;
        this.requestId = requestId;
        this.state = state;
        this.container = linearLayout;
        this.request = request;
        this.requireExclusive = requireExclusive;
        this.checkOther = checkOther;
        this.expected = expected;
    }

    @Override
    public final Object call() {
        DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
        if (draraNexTavoloActivity.active) {
            long activeId = draraNexTavoloActivity.activeGiftId;
            // The request id must equal the activity's activeGiftId, and the captured buffer must
            // still be usable.
            if (this.requestId == activeId && this.state.isUsable()) {
                Object entry = draraNexTavoloActivity.identityCache.get(this.container);
                Object pending = this.request.pattern;
                if (pending == null) {
                    Objects2.throwUninitialized("request");
                    throw null;
                }
                // Reference equality: the cache entry for the container must be the very object
                // held in the request pattern, not an equal copy.
                if (entry == (RouteEntry) pending) {
                    // The subscription check applies only when both flags are set.
                    if (!this.requireExclusive || !this.checkOther) {
                        return true;
                    }
                    SecureBuffer live = draraNexTavoloActivity.liveSubscription;
                    // Passes when the live subscription's config, or null when there is none,
                    // differs from the expected one, or when the live subscription is this
                    // captured state; with equal configs, a different live subscription fails.
                    return Boolean.valueOf(!Objects2.areEqual(live != null ? live.config : null, this.expected) || draraNexTavoloActivity.liveSubscription == this.state);
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
