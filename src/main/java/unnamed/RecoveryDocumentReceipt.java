package unnamed;

import java.util.Objects;

/**
 * The recovery file's saved state: the last verified save (sender), the document's display
 * name, whether that save is complete, and the write still in progress (proof), if any.
 */
public final class RecoveryDocumentReceipt {
    public final ReceiptHeader sender;
    public final String documentId;
    public final boolean complete;
    public final RecoveryDocumentWrite proof;

    public RecoveryDocumentReceipt(ReceiptHeader sender, String documentId, boolean complete, RecoveryDocumentWrite proof) {
        this.sender = sender;
        this.documentId = documentId;
        this.complete = complete;
        this.proof = proof;
    }

    /**
     * A copy with complete and proof replaced. In mask, bit 1 keeps sender, 2 documentId,
     * 4 complete and 8 proof; the others always come from receipt.
     */
    public static RecoveryDocumentReceipt copy(RecoveryDocumentReceipt receipt, boolean complete,
            RecoveryDocumentWrite proof, int mask) {
        return new RecoveryDocumentReceipt(receipt.sender, receipt.documentId,
                (mask & 4) != 0 ? receipt.complete : complete, (mask & 8) != 0 ? receipt.proof : proof);
    }

    public static RecoveryDocumentReceipt copyWith(RecoveryDocumentReceipt receipt, boolean complete,
            RecoveryDocumentWrite proof, int mask) {
        return copy(receipt, complete, proof, mask);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecoveryDocumentReceipt)) {
            return false;
        }
        RecoveryDocumentReceipt that = (RecoveryDocumentReceipt) other;
        return Objects.equals(sender, that.sender) && Objects.equals(documentId, that.documentId)
                && complete == that.complete && Objects.equals(proof, that.proof);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(sender, documentId, complete, proof);
    }

    @Override
    public final String toString() {
        // Locations and ids stay out of logs.
        return "RecoveryDocumentReceipt(REDACTED)";
    }
}
