package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;

/** Reads a stored activity revision back; anything but its canonical form is a STORAGE failure. */
public final class ActivityCodec {
    private ActivityCodec() {
    }

    public static ActivitySnapshot decode(byte[] bytes) {
        CborValue decoded;
        try {
            decoded = TableProtocol.decodeCborLimited(bytes, ActivitySnapshot.CODEC);
        } catch (RuntimeException e) {
            throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
        }
        if (!(decoded instanceof CborMap) || !Arrays.equals(TableProtocol.encodeCbor(decoded, ActivitySnapshot.CODEC), bytes)) {
            throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
        }
        LinkedHashMap entries = new LinkedHashMap();
        for (Object item : ((CborMap) decoded).entries) {
            CborMapEntry entry = (CborMapEntry) item;
            if (!(entry.value instanceof CborInteger) || entries.put(entry.key.value, ((CborInteger) entry.value).value) != null) {
                throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
            }
        }
        return new ActivitySnapshot(entries);
    }
}
