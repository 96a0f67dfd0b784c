package unnamed;

import java.util.Set;

/**
 * Decompiled one-argument lambdas of the inbox session, picked by mode. Mode 11 is the filter of
 * the return scheduler: a queued return (a RecoveryOriginWork) may run now only when its id is in
 * the set of returns whose backoff timer is due. Mode 12 signs an inbox's route grant.
 */
public final class AccountSettingSet implements Transform {
    public final int mode;
    public final Object captured;

    public AccountSettingSet(int mode, Object captured) {
        this.mode = mode;
        this.captured = captured;
    }

    @Override
    public Object transform(Object value) {
        switch (this.mode) {
            case 11:
                return ((Set) this.captured).contains(((RecoveryOriginWork) value).workId);
            case 12: {
                // Signs the route grant of an inbox with the vault's identity, bound to the
                // inbox's own route context.
                RecoveryInboxRecord inbox = (RecoveryInboxRecord) this.captured;
                return Utils.signRouteGrant(inbox.identity, ((ProfileSource) value).source, inbox.toSummary());
            }
            default:
                throw new IllegalStateException("AccountSettingSet mode " + this.mode);
        }
    }
}
