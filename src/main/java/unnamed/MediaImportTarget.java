package unnamed;

public final class MediaImportTarget {

    public final TavoloMediaBinding mediaSource;
    public final AppSession mediaOwner;
    public final String fileName;
    public final TavoloObjectAudience mediaKind;
    public final SessionKeyHolder entries;

    public MediaImportTarget(TavoloMediaBinding mediaSource, AppSession mediaOwner, String fileName, TavoloObjectAudience mediaKind) {
        this.mediaSource = mediaSource;
        this.mediaOwner = mediaOwner;
        this.fileName = fileName;
        this.mediaKind = mediaKind;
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
