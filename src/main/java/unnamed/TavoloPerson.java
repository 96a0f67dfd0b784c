/*
 * Value object for one person at a table, with equality and hashing over personId, displayName,
 * present and local.
 */
package unnamed;

public final class TavoloPerson {
    public final String displayName;
    public final boolean local;
    public final boolean present;
    public final String personId;
    /** personId and present under the names the table counters read. */
    public final String id;
    public final boolean active;

    /**
     * personId must be non-null for equals and hashCode, which call methods on it; only
     * displayName is checked here.
     */
    public TavoloPerson(String personId, String displayName, boolean present, boolean local) {
        displayName.getClass();
        this.personId = personId;
        this.displayName = displayName;
        this.present = present;
        this.local = local;
        this.id = personId;
        this.active = present;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TavoloPerson)) {
            return false;
        }
        TavoloPerson tavoloPerson = (TavoloPerson) other;
        // id and active are left out of the comparison because they repeat personId and present.
        return this.personId.equals(tavoloPerson.personId) && Objects2.areEqual(this.displayName, tavoloPerson.displayName) && this.present == tavoloPerson.present && this.local == tavoloPerson.local;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.local) + HashUtil.hashBoolean(HashUtil.hashString(this.personId.hashCode() * 31, 31, this.displayName), 31, this.present);
    }

    @Override
    public final String toString() {
        // personId is printed under the label id=, and the id and active fields are left out.
        StringBuilder builder = HashUtil.concatAll("TavoloPerson(id=", this.personId, ", name=", this.displayName, ", present=");
        builder.append(this.present);
        builder.append(", local=");
        builder.append(this.local);
        builder.append(")");
        return builder.toString();
    }
}
