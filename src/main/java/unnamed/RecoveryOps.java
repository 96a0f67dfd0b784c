package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Moves meeting attempts between the phases of the meeting directory store. */
public final class RecoveryOps {
    private RecoveryOps() {
    }

    /**
     * Puts an archived attempt back among the starts to resume: its stored record must carry a
     * start bound to binding, which is written back under "start-" with its credential, if any,
     * under "credential-", while the archive record goes, all in one commit that holds only while
     * check does.
     */
    public static void requeue(Store records, MeetingCleanupSelection attempt, byte[] binding, Task check) {
        String tenantId = attempt.tenantId;
        ProtocolCodecs.check(!records.contains("start-".concat(tenantId)) && !records.contains("connection-".concat(tenantId)),
                ErrorCode2.INVALID_STATE);
        byte[] stored = records.read(attempt.label);
        if (stored == null) {
            throw new CborException(ErrorCode2.INVALID_STATE);
        }
        SealedRecord record;
        try {
            record = Utils.parseRecord(stored);
        } finally {
            Arrays.fill(stored, (byte) 0);
        }
        ArrayList writes = new ArrayList();
        try {
            byte[] start = record.primary;
            ProtocolCodecs.check(start.length != 0, ErrorCode2.INVALID_STATE);
            LongKeyMap fields = ProtocolCodecs.parseMap(12288, start);
            ProtocolCodecs.check(ProtocolCodecs.readString(fields, 0).equals(tenantId)
                    && MessageDigest.isEqual(ProtocolCodecs.extractBytes(fields, 3, new IntRange(32, 32, 1)), binding),
                    ErrorCode2.AUTHORITY_CHANGED);
            writes.add(new ValuePair("start-".concat(tenantId), Arrays.copyOf(start, start.length)));
            if (record.secondary.length != 0) {
                writes.add(new ValuePair("credential-".concat(tenantId), Arrays.copyOf(record.secondary, record.secondary.length)));
            }
            records.writeBatch(Collections.singleton(attempt.label), writes, check);
        } finally {
            record.close();
            for (Object item : writes) {
                ByteArrays.wipe((byte[]) ((ValuePair) item).second);
            }
        }
    }
}
