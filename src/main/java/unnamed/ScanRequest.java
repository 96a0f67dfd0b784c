package unnamed;

public final class ScanRequest {
    public final DocumentType kind;
    public final p3 storage;
    public final TrustStoreUpdateTask settings;
    public final UriLoader owner;
    public final CancellableRequestHolder destination;
    public final BindingDeriver listener;
    public ReaderState status;

    public ScanRequest(DocumentType kind, p3 storage, TrustStoreUpdateTask settings, UriLoader owner, CancellableRequestHolder destination, BindingDeriver listener) {
        this.kind = kind;
        this.storage = storage;
        this.settings = settings;
        this.owner = owner;
        this.destination = destination;
        this.listener = listener;
        // Only PHOTO and PAGES are accepted. Any other kind, including null, is rejected after the
        // other fields are already assigned.
        if (kind == DocumentType.PHOTO || kind == DocumentType.PAGES) {
            this.status = ReaderState.WAITING;
        } else {
            ErrorReporter.illegalArgument("Failed requirement.");
            throw null;
        }
    }
}
