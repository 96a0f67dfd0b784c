package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The services an account may meet through: its service entries, and the keys (service aliases)
 * that may select one. A null key selects the local service, the entry without an alias.
 */
public final class Basis {
    /** The records enabled in this process, shared by every service directory. */
    public static final RecordSentinel sharedSentinel = new RecordSentinel();
    public final List entries;
    public final Set allowedKeys;
    public final Object listener;

    public Basis(List entries, Set allowedKeys, Object listener) {
        this.entries = entries;
        this.allowedKeys = allowedKeys;
        this.listener = listener;
    }

    public final boolean isAllowedKey(String key) {
        return key == null ? entryFor(null) != null : this.allowedKeys.contains(key);
    }

    public final ServiceEntry entryFor(String alias) {
        for (Object item : this.entries) {
            ServiceEntry entry = (ServiceEntry) item;
            if (Objects.equals(entry.alias, alias)) {
                return entry;
            }
        }
        return null;
    }

    /** The service selected by alias; an alias that is not allowed, or has no entry, fails. */
    public final MeetingService requireServiceByName(String alias) {
        ServiceEntry entry = isAllowedKey(alias) ? entryFor(alias) : null;
        if (entry == null || entry.service == null) {
            throw new CborException(ErrorCode2.SERVICE_MISMATCH);
        }
        return entry.service;
    }

    /** The service of the meeting invitation whose link a connection record keeps (field 1). */
    public final MeetingService parseInvitation(String link) {
        return findSingleByService(link).type;
    }

    /** A start record names its service by instance, session key, priority and port (fields 4 to 7). */
    public final MeetingService parseStartRecord(byte[] startData) {
        LongKeyMap map = ProtocolCodecs.parseMap(12288, startData);
        return find(ProtocolCodecs.readLong(map, 7), ProtocolCodecs.readString(map, 4),
                ProtocolCodecs.readBytes(map, 5, new IntSpan(32, 32, 1)), ProtocolCodecs.readLong(map, 6));
    }

    /** A connection record names its service by port, instance, session key and priority (fields 13 to 16). */
    public final MeetingService serviceFor(byte[] record) {
        LongKeyMap map = ProtocolCodecs.parseMap(16384, record);
        return find(ProtocolCodecs.readLong(map, 13), ProtocolCodecs.readString(map, 14),
                ProtocolCodecs.readBytes(map, 15, new IntSpan(32, 32, 1)), ProtocolCodecs.readLong(map, 16));
    }

    private MeetingService find(long port, String instance, byte[] sessionKey, long priority) {
        for (Object item : this.entries) {
            MeetingService service = ((ServiceEntry) item).service;
            if (service != null && service.port == port && service.instanceName.equals(instance)
                    && (service.priority & 0xffffffffL) == priority && Arrays.equals(service.sessionKey, sessionKey)) {
                return service;
            }
        }
        throw new CborException(ErrorCode2.SERVICE_MISMATCH);
    }

    /**
     * The one service whose invitation the service link is: the link must parse as an invitation
     * of exactly one service entry, else SERVICE_MISMATCH. The envelope carries the entry's alias.
     */
    public final KeyEnvelope findSingleByService(String link) {
        ServiceEntry match = null;
        for (Object item : this.entries) {
            ServiceEntry entry = (ServiceEntry) item;
            if (entry.service == null) {
                continue;
            }
            try {
                ListFactory.parseInvitation(link, entry.service, 0L, false);
            } catch (RuntimeException notThisService) {
                continue;
            }
            if (match != null) {
                throw new CborException(ErrorCode2.SERVICE_MISMATCH);
            }
            match = entry;
        }
        if (match == null) {
            throw new CborException(ErrorCode2.SERVICE_MISMATCH);
        }
        return new KeyEnvelope(match.alias, match.service, null, null);
    }

    /**
     * Whether an opening prepared through these services on a relay client is still current: the
     * caller's own check (fallback) agrees, the deadline (wall-clock ms) has not passed, and the
     * client becomes ready within the timeout, bounded by that deadline.
     */
    public static boolean prepareCurrent(Basis services, RelayClient client, long timeoutMs, long deadlineMs, KotlinFunction0 fallback) {
        Objects.requireNonNull(services);
        long remaining = deadlineMs - System.currentTimeMillis();
        if (!((Boolean) fallback.a()).booleanValue() || remaining <= 0L) {
            return false;
        }
        try {
            client.whenReady().get(Math.min(timeoutMs, remaining), java.util.concurrent.TimeUnit.MILLISECONDS);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
            return false;
        }
    }

    public final MeetingService parseRecord(byte[] record) {
        return serviceFor(record);
    }
}
