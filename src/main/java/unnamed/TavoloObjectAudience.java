/*
 * A value pairing an object type with an object id, where both must be set or both must be null.
 * equals and hashCode accept nulls, and toString hides both values.
 */
package unnamed;

public final class TavoloObjectAudience {
    public final String objectType;
    public final String objectId;

    public TavoloObjectAudience(String objectType, String objectId) {
        this.objectType = objectType;
        this.objectId = objectId;

        // Example: a type with a null id, or an id with a null type, goes to ErrorReporter.fail.
        if ((objectType == null) != (objectId == null)) {
            ErrorReporter.fail("Failed requirement.");

            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TavoloObjectAudience)) {
            return false;
        }

        TavoloObjectAudience other = (TavoloObjectAudience) obj;

        return Objects2.areEqual(this.objectType, other.objectType)
                && Objects2.areEqual(this.objectId, other.objectId);
    }

    @Override
    public final int hashCode() {
        // Null fields count as 0, which keeps hashCode consistent with the null-tolerant equals.
        int hash = objectType == null ? 0 : objectType.hashCode();

        hash = hash * 31;
        hash = hash + (objectId != null ? objectId.hashCode() : 0);

        return hash;
    }

    @Override
    public final String toString() {
        return "TavoloObjectAudience(REDACTED)";
    }
}
