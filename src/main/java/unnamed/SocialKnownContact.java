/*
 * Value object for one known contact, with six fields set once in the constructor and name and
 * parent mirroring accountId and serviceId. equals and hashCode cover exactly the six constructor
 * fields, and toString prints those six.
 */
package unnamed;

public final class SocialKnownContact {
    public final String accountId;
    public final String displayName;
    public final String personId;
    public final String relationId;
    public final String serviceId;
    public final long consentGeneration;
    // The contact's path segments: its account id under its service id, when it has one.
    public final String name;
    public final String parent;
    public SocialKnownContact(String accountId, String displayName, String personId, String relationId, String serviceId, long consentGeneration) {
        this.accountId = accountId;
        this.displayName = displayName;
        this.personId = personId;
        this.relationId = relationId;
        this.serviceId = serviceId;
        this.consentGeneration = consentGeneration;
        this.name = accountId;
        this.parent = serviceId;
    }
    @Override public final String toString() {
        return "SocialKnownContact(accountId=" + accountId + ", displayName=" + displayName + ", personId=" + personId + ", relationId=" + relationId + ", serviceId=" + serviceId + ", consentGeneration=" + consentGeneration + ")";
    }
    @Override public final int hashCode() {
        // Starts from accountId's hash times 31 and folds in displayName, personId and relationId
        // through HashUtil.hashString with multiplier 31. It then adds serviceId's hash, or 0 when
        // null, multiplies by 31 and finally adds the Long hash of consentGeneration.
        int result = HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(accountId.hashCode() * 31, 31, displayName), 31, personId), 31, relationId);
        result = (result + (serviceId == null ? 0 : serviceId.hashCode())) * 31;
        return Long.hashCode(consentGeneration) + result;
    }
    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SocialKnownContact)) return false;
        SocialKnownContact o = (SocialKnownContact) other;
        // accountId, personId and relationId are compared by calling equals on them directly, so
        // they must be non-null, while displayName and serviceId may be null.
        if (!accountId.equals(o.accountId)) return false;
        if (!Equality.areEqual(displayName, o.displayName)) return false;
        if (!personId.equals(o.personId)) return false;
        if (!relationId.equals(o.relationId)) return false;
        if (!Equality.areEqual(serviceId, o.serviceId)) return false;
        if (consentGeneration != o.consentGeneration) return false;
        return true;
    }
}
