/*
 * Pairs a recipient's NoteCustody key with its NoteContext. toString prints REDACTED in place of
 * either field.
 */
package unnamed;

public final class SharedNoteRecipient {
    public final NoteCustody recipientKey;
    public final NoteContext recipientInfo;

    public SharedNoteRecipient(NoteCustody notePublicKey, NoteContext noteRecipientInfo) {
        this.recipientKey = notePublicKey;
        this.recipientInfo = noteRecipientInfo;
    }

    @Override
    public final String toString() {
        return "SharedNoteRecipient(REDACTED)";
    }
}
