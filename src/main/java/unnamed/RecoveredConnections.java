package unnamed;

import android.content.Context;
import java.util.List;

/** Stores a recovered connection once a live recovery exchange has all four messages. */
public final class RecoveredConnections {
    private RecoveredConnections() {
    }

    /**
     * Opens the record vault of the account and writes the connection record (RecordVault.openRecord):
     * the initiator takes the host side. The profile is the account's, under which the vault opens.
     */
    public static MeetingConnection save(Context context, SecureVault vault, MeetingService service, ProfileSource profile,
            CertificateBase certificate, boolean initiator, List messages, byte[] custody, byte[] notify) {
        RecordVault records = new RecordVault(context, vault);
        try {
            return records.openRecord(service, certificate, initiator, messages, custody, notify);
        } finally {
            records.close();
        }
    }
}
