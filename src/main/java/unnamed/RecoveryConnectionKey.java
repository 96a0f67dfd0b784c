/*
 * Value key of peer, service id and relation, compared and hashed on all three; peer and relation
 * are dereferenced directly, so only serviceId is handled when null.
 */
package unnamed;

public final class RecoveryConnectionKey {
    public final String peer;

    public final String serviceId;

    public final String relation;

    public RecoveryConnectionKey(String peer, String serviceId, String relation) {
        this.peer = peer;
        this.serviceId = serviceId;
        this.relation = relation;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RecoveryConnectionKey) {
                RecoveryConnectionKey other = (RecoveryConnectionKey) o;
                // serviceId is compared through the null-aware helper, so two null service ids
                // count as equal.
                return peer.equals(other.peer)
                        && Objects2.areEqual(serviceId, other.serviceId)
                        && relation.equals(other.relation);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Multiplier-31 fold: (peer*31 + serviceId)*31 + relation, where a null serviceId counts
        // as 0.
        return (peer.hashCode() * 31
                + (serviceId == null ? 0 : serviceId.hashCode())) * 31
                + relation.hashCode();
    }

    @Override
    public final String toString() {
        // Builds the text in two steps: the helper joins everything up to the relation label, then
        // the relation and the closing parenthesis are appended.
        return ResourceUtils.concat3(
                HashUtil.concatAll(
                        "RecoveryConnectionKey(peer=",
                        peer,
                        ", serviceId=",
                        serviceId,
                        ", relation=").toString(),
                relation,
                ")");
    }
}
