/*
 * Immutable card record whose constructor rejects bad input by calling Requirements.fail.
 * commentCount must lie in 0 to 32, and reservedFor must be null or match the 64-character hex
 * pattern without equalling the description's owner. A restricted card must have no reservation,
 * no comments and a placeholder description. A second constructor fills in defaults chosen by mask
 * bits.
 */
package unnamed;

public final class TableCard {

    public final ObjectDescription objectDescription;

    public final boolean inShow;

    public final int commentCount;

    public final boolean restricted;

    public final String reservedFor;


    public TableCard(ObjectDescription objectDescription, boolean inShow, int commentCount, boolean restricted, String reservedFor) {
        this.objectDescription = objectDescription;
        this.inShow = inShow;
        this.commentCount = commentCount;
        this.restricted = restricted;
        this.reservedFor = reservedFor;
        // The upper bound 33 is exclusive: 32 passes and 33 fails.
        if (!(commentCount >= 0 && commentCount < 33)) {
            Requirements.fail("Failed requirement.");
            throw null;
        }

        // Besides matching the pattern, a reservation may not name the description's own owner.
        if(reservedFor != null && (!HashUtil.matchesPattern("[0-9a-f]{64}", reservedFor) || reservedFor.equals(objectDescription.owner))) {
            Requirements.fail("Failed requirement.");
            throw null;
        }

        // A restricted card carries only the placeholder description.
        if (restricted) {
            // The description must equal its own copy made with the placeholder values given to
            // ObjectDescription.copy; any other value in a field that copy sets makes construction
            // fail.
            if (!(reservedFor == null && commentCount == 0 &&
                    objectDescription.equals(ObjectDescription.copy(objectDescription, "Riservato", Strings.repeat(64, "0"), 7)))) {
                Requirements.fail("Failed requirement.");
                throw null;
            }
        }

    }

    public TableCard(ObjectDescription objectDescription, boolean inShow, int commentCount, String reservedFor, int mask) {
        // Mask bit 4 sets commentCount to 0, bit 8 makes the card unrestricted, and bit 16 drops
        // reservedFor. For example, mask 0 gives a restricted card that keeps the given count and
        // reservation, so the main constructor fails unless those are 0 and null.
        this(objectDescription, inShow, (mask & 4) != 0 ? 0 : commentCount, (mask & 8) == 0, (mask & 16) != 0 ? null : reservedFor);
    }


    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof TableCard &&
                EqualityUtil.areEqual(this.objectDescription, ((TableCard)other).objectDescription)
                && this.inShow == ((TableCard)other).inShow
                && this.commentCount == ((TableCard)other).commentCount
                && this.restricted == ((TableCard)other).restricted
                && EqualityUtil.areEqual(this.reservedFor, ((TableCard)other).reservedFor);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 at each step; a null
        // reservedFor adds 0.
        int result = HashUtil.hashBoolean(this.objectDescription.hashCode() * 31, 31, this.inShow);
        result = HashUtil.hashBoolean(HashUtil.hashInts(this.commentCount, result, 31), 31, this.restricted);
        String reserved = this.reservedFor;
        return result + (reserved != null ? reserved.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "TableCard(objectDescription=" + this.objectDescription + ", inShow=" + this.inShow + ", commentCount=" + this.commentCount + ", restricted=" + this.restricted + ", reservedFor=" + this.reservedFor + ")";
    }


}
