/*
 * Holds one scan request: document kind, storage gate, photo picker task, scope transform,
 * destination holder and target, plus a mutable reader status. Only PHOTO and PAGES are accepted,
 * with the status starting as WAITING; any other kind is reported as a failed requirement.
 */
package unnamed;

public final class ScanRequest {
    public final DocumentType kind;
    public final StorageGate storage;
    public final Task photoPicker;
    public final Transform scope;
    public final CancellableRequestHolder destination;
    public final DocumentTarget target;
    public ReaderState status;

    public ScanRequest(DocumentType kind, StorageGate storage, Task photoPicker, Transform scope, CancellableRequestHolder destination, DocumentTarget target) {
        this.kind = kind;
        this.storage = storage;
        this.photoPicker = photoPicker;
        this.scope = scope;
        this.destination = destination;
        this.target = target;
        if (kind == DocumentType.PHOTO || kind == DocumentType.PAGES) {
            this.status = ReaderState.WAITING;
        } else {
            ErrorReporter.illegalArgument("Failed requirement.");
            throw null;
        }
    }
}
