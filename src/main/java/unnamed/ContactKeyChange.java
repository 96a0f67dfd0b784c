package unnamed;

/**
 * A contact who now uses a new device key: their contact id, the name shown for them and when the
 * change was seen. The screen asks to confirm it after a call or a meeting.
 */
public final class ContactKeyChange {
    public final String contactId;
    public final String name;
    public final long changedAt;

    public ContactKeyChange(String contactId, String name, long changedAt) {
        this.contactId = contactId;
        this.name = name;
        this.changedAt = changedAt;
    }

    @Override
    public final String toString() {
        return "ContactKeyChange(REDACTED)";
    }
}
