/*
 * Value key naming a recovery work item by account, worker and work key, with equality over all
 * three and a toString that hides every value.
 */
package unnamed;

public final class RecoveryWorkOrigin {
    public final String accountId;
    public final String workKey;
    public final String workerId;

    /**
     * Parameters come as account, worker, work key, unlike the field order; only accountId may be
     * null, since equals and hashCode dereference the other two.
     */
    public RecoveryWorkOrigin(String accountId, String workerId, String workKey) {
        this.accountId = accountId;
        this.workerId = workerId;
        this.workKey = workKey;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecoveryWorkOrigin)) {
            return false;
        }
        RecoveryWorkOrigin that = (RecoveryWorkOrigin) other;
        if (!Objects2.equal(this.accountId, that.accountId) || !this.workerId.equals(that.workerId) || !this.workKey.equals(that.workKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.accountId;
        int hash = HashUtil.hashString((str == null ? 0 : str.hashCode()) * 31, 31, this.workerId);
        return this.workKey.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "RecoveryWorkOrigin(REDACTED)";
    }
}
