/*
 * Immutable eight-field value with field-by-field equality, matching hashing and a toString that
 * lists every field.
 */
package unnamed;

public final class SocialNoteOutbox {
    public final String tableId;
    public final long revision;
    public final String noteId;
    public final ConfirmationState status;
    public final int storedRecipients;
    public final int totalRecipients;
    public final String contentId;
    public final boolean canRetry;

    /**
     * Arguments are stored as given and nothing is validated, so a null tableId or noteId only
     * fails later in equals or hashCode.
     */
    public SocialNoteOutbox(String tableId, long revision, String noteId, ConfirmationState status, int storedRecipients, int totalRecipients, String contentId, boolean canRetry) {
        this.tableId = tableId;
        this.revision = revision;
        this.noteId = noteId;
        this.status = status;
        this.storedRecipients = storedRecipients;
        this.totalRecipients = totalRecipients;
        this.contentId = contentId;
        this.canRetry = canRetry;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Null or any other type yields false.
        if (obj instanceof SocialNoteOutbox) {
            SocialNoteOutbox socialNoteOutbox = (SocialNoteOutbox) obj;
            // tableId, noteId and status must be non-null here; contentId may be null and is
            // compared null-safely, and status is compared by reference.
            return this.tableId.equals(socialNoteOutbox.tableId) && this.revision == socialNoteOutbox.revision && this.noteId.equals(socialNoteOutbox.noteId) && this.status == socialNoteOutbox.status && this.storedRecipients == socialNoteOutbox.storedRecipients && this.totalRecipients == socialNoteOutbox.totalRecipients && Intrinsics.areEqual(this.contentId, socialNoteOutbox.contentId) && this.canRetry == socialNoteOutbox.canRetry;
        }
        return false;
    }

    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31 through HashUtil, so objects
        // equal under equals hash alike.
        int hash = HashUtil.hashInts(this.storedRecipients, (this.status.hashCode() + HashUtil.hashString(HashUtil.hashLong(this.tableId.hashCode() * 31, 31, this.revision), 31, this.noteId)) * 31, 31);
        String str = this.contentId;
        // A null contentId contributes 0; canRetry is added last without a further multiply.
        return Boolean.hashCode(this.canRetry) + ((HashUtil.hashInts(this.totalRecipients, hash, 31) + (str == null ? 0 : str.hashCode())) * 31);
    }

    public final String toString() {
        return "SocialNoteOutbox(tableId=" + this.tableId + ", revision=" + this.revision + ", noteId=" + this.noteId + ", status=" + this.status + ", storedRecipients=" + this.storedRecipients + ", totalRecipients=" + this.totalRecipients + ", contentId=" + this.contentId + ", canRetry=" + this.canRetry + ")";
    }
}
