package unnamed;

public final class MediaImportTarget {

    public final TavoloMediaBinding mediaSource;
    public final AppSession mediaOwner;
    public final String fileName;
    public final TavoloObjectAudience mediaKind;
    public final SessionKeyHolder entries;
    /** fileName is the label of the table the import goes to; the screen reads it as name and tableName. */
    public final String name;
    public final String tableName;
    /**
     * The audience chosen for the import (mediaKind) as the screen shows it: nobody named for the
     * whole table, else the one recipient (known here only by id, which also stands as the name).
     */
    public final AudienceTarget.Recipient audience;

    public MediaImportTarget(TavoloMediaBinding mediaSource, AppSession mediaOwner, String fileName, TavoloObjectAudience mediaKind) {
        this.mediaSource = mediaSource;
        this.mediaOwner = mediaOwner;
        this.fileName = fileName;
        this.mediaKind = mediaKind;
        this.name = fileName;
        this.tableName = fileName;
        String recipientId = mediaKind != null && "person".equals(mediaKind.objectType) ? mediaKind.objectId : null;
        this.audience = new AudienceTarget.Recipient(recipientId, recipientId);
        // Each target gets its own holder, created with 10.
        this.entries = new SessionKeyHolder(10);
    }

    /**
     * Hides every field, so the file name and owner never show up in logs or string output.
     */
    @Override
    public final String toString() {
      return "TavoloMediaImportTarget(REDACTED)";
    }
}
