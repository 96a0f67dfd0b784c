/*
 * Mutable record of one file transfer; it starts as WANTED, with progress 1 when outgoing and 0
 * otherwise.
 */
package unnamed;

public final class FileRequest {
    public String path;
    public SecureBuffer target;
    public int retryCount;
    public long startedAt;
    public long updatedAt;
    public final boolean outgoing;
    public HoldStatus status;
    public int progress;

    public FileRequest(boolean outgoing) {
        this.outgoing = outgoing;
        this.status = HoldStatus.WANTED;
        this.progress = outgoing ? 1 : 0;
    }
}
