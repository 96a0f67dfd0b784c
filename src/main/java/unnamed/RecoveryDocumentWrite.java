/*
 * Immutable pairing of a document id with a write token, compared and hashed on both fields.
 */
package unnamed;

public final class RecoveryDocumentWrite {
    public final String documentId;
    public final ReceiptHeader writeToken;

    public RecoveryDocumentWrite(String str, ReceiptHeader capabilityVerifier) {
        str.getClass();
        this.documentId = str;
        this.writeToken = capabilityVerifier;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RecoveryDocumentWrite) {
            RecoveryDocumentWrite write = (RecoveryDocumentWrite) obj;
            if (Objects2.areEqual(this.documentId, write.documentId) && this.writeToken.equals(write.writeToken)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equals 31 times the id hash plus the token hash, covering the same fields equals
        // compares.
        return this.writeToken.hashCode() + (this.documentId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The string form omits both fields, keeping the id and token out of any log that prints
        // this object.
        return "RecoveryDocumentWrite(REDACTED)";
    }
}
