package unnamed;

import java.security.MessageDigest;

/**
 * A stored start record resolved against the services an account may use: the start itself (its
 * tenant id, port and session id), the service it names and the SHA-256 of the record bytes, which
 * a resume selection must quote back. The static helpers read the start record a stored record
 * carries: map field 0 the tenant id, 1 the port, 2 the session id ("" for none), 3 the 32-byte
 * binding and 4 to 7 the service.
 */
public final class ResolvedStart {
    public final PendingMeeting pending;
    public final MeetingService service;
    public final byte[] digest;

    public ResolvedStart(PendingMeeting pending, MeetingService service, byte[] digest) {
        this.pending = pending;
        this.service = service;
        this.digest = digest;
    }

    /**
     * Null when the record is stored under another key than "start-" and its tenant id, is bound
     * to another binding, is refused by lookup, or names a service the basis does not allow.
     */
    public static ResolvedStart resolve(String key, byte[] startBytes, byte[] binding, Basis basis, Transform lookup) {
        LongKeyMap fields = ProtocolCodecs.parseMap(12288, startBytes);
        String tenantId = ProtocolCodecs.readString(fields, 0);
        if (!key.equals("start-".concat(tenantId))
                || !MessageDigest.isEqual(ProtocolCodecs.extractBytes(fields, 3, new IntRange(32, 32, 1)), binding)
                || !((Boolean) lookup.apply(tenantId)).booleanValue()) {
            return null;
        }
        MeetingService service;
        try {
            service = basis.parseStartRecord(startBytes);
        } catch (CborException e) {
            return null;
        }
        if (!basis.isAllowedKey(service.alias)) {
            return null;
        }
        String sessionId = ProtocolCodecs.readString(fields, 2);
        PendingMeeting start = new PendingMeeting((int) ProtocolCodecs.readLong(fields, 1), tenantId,
                sessionId.isEmpty() ? null : sessionId);
        return new ResolvedStart(start, service, ProtocolCodecs.sha256Of(startBytes));
    }

    /** The binding of the start a record carries, or an empty array when it carries none. */
    public static byte[] bindingOf(SealedRecord record) {
        byte[] start = startOf(record);
        return start.length == 0 ? new byte[0]
                : ProtocolCodecs.extractBytes(ProtocolCodecs.parseMap(12288, start), 3, new IntRange(32, 32, 1));
    }

    /** The session id of the start a record carries, or null. */
    public static String labelOf(SealedRecord record) {
        byte[] start = startOf(record);
        if (start.length == 0) {
            return null;
        }
        String sessionId = ProtocolCodecs.readString(ProtocolCodecs.parseMap(12288, start), 2);
        return sessionId.isEmpty() ? null : sessionId;
    }

    /** A pending entry holds the start as its primary part; an archived one wraps a stored record. */
    private static byte[] startOf(SealedRecord record) {
        if (record.primary.length != 0) {
            return record.primary;
        }
        if (record.secondary.length == 0) {
            return new byte[0];
        }
        SealedRecord inner = Utils.parseRecord(record.secondary);
        try {
            return inner.primary.clone();
        } finally {
            inner.close();
        }
    }
}
