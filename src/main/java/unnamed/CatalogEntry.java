package unnamed;

/**
 * One thing in a peer's catalog: the thing, whether it is shown on the table (the first three
 * are), how many comments it has, whether it is reserved for someone and, if so, for whom.
 */
public final class CatalogEntry {
    public final ObjectDescription object;
    public final boolean shown;
    public final int commentCount;
    public final boolean reserved;
    public final String audience;

    public CatalogEntry(ObjectDescription object, boolean shown, int commentCount, boolean reserved, String audience) {
        this.object = object;
        this.shown = shown;
        this.commentCount = commentCount;
        this.reserved = reserved;
        this.audience = audience;
    }

    /** With mask bit 8 reserved takes its default: a thing is reserved when it has an audience. */
    public CatalogEntry(ObjectDescription object, boolean shown, int commentCount, String audience, int mask) {
        this(object, shown, commentCount, audience != null, audience);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CatalogEntry)) {
            return false;
        }
        CatalogEntry that = (CatalogEntry) other;
        return object.equals(that.object) && shown == that.shown && commentCount == that.commentCount
                && reserved == that.reserved && java.util.Objects.equals(audience, that.audience);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(object, shown, commentCount, reserved, audience);
    }
}
