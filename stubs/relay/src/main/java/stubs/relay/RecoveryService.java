// Part of the stand-in for the relay that users run, for runs and tests here: the recovery inboxes that one's people
// write to. POST /recovery/provision/v1 creates an inbox after a proof of work on a single-use ticket; POST
// /recovery/v1 reads its status, puts, reads, acknowledges and closes its messages, each with the capability of its
// role. The relay keeps only digests of the inbox keys and the sealed capsules as bytes.
package stubs.relay;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

final class RecoveryService {
    static final String PROVISION_PATH = "/recovery/provision/v1";
    static final String RELAY_PATH = "/recovery/v1";
    static final String PROVISION_PROFILE = "DiPersonaRecoveryProvision/2";
    static final String RELAY_PROFILE = "INPERSON-RECOVERY-RELAY/1";
    static final byte[] DIGEST_TAG = "INPERSON-RECOVERY-RELAY-DIGEST-v1\0".getBytes(StandardCharsets.UTF_8);
    static final byte[] REQUEST_TAG = "DraraNexRecoveryProvision/request/2\0".getBytes(StandardCharsets.UTF_8);
    /** Leading zero bits that a provisioning proof of work must reach, and how long its ticket holds. */
    static final int DIFFICULTY = 12;
    static final long TICKET_MS = 30_000L;
    /** How long a message waits in an inbox, and how many may wait at once. */
    static final long MESSAGE_MS = 30L * 86_400_000L;
    static final int INBOX_MESSAGES = 64;

    final byte[] instanceId;
    final SecureRandom random = new SecureRandom();
    /** Issued tickets by their hex: the request digest, session id and expiry they were issued for. */
    final Map<String, Object[]> tickets = new LinkedHashMap<>();
    /** Inboxes by the hex of their locator digest. */
    final Map<String, Inbox> inboxes = new LinkedHashMap<>();

    static final class Inbox {
        final byte[] write;
        final byte[] read;
        final byte[] admin;
        long lastSequence;
        boolean closed;
        /** Waiting messages by sequence: capsule and expiry. */
        final TreeMap<Long, Object[]> messages = new TreeMap<>();
        /** The SHA-256 of each capsule put, by sequence, so that a repeated put is known as one. */
        final Map<Long, byte[]> written = new LinkedHashMap<>();

        Inbox(byte[] write, byte[] read, byte[] admin) {
            this.write = write;
            this.read = read;
            this.admin = admin;
        }
    }

    /** Whether a ticket (mode 0) has expired before now, or a message (mode 1) at or before now. */
    static final class Expired implements Predicate<Object[]> {
        private final int mode;
        private final long now;

        Expired(int mode, long now) {
            this.mode = mode;
            this.now = now;
        }

        @Override
        public boolean test(Object[] entry) {
            switch (this.mode) {
                case 0:
                    return (Long) entry[2] < this.now;
                default:
                    return (Long) entry[1] <= this.now;
            }
        }
    }

    /** The recovery service of the relay whose setup is [setup]: its instance id is the install token there. */
    RecoveryService(byte[] setup) {
        TreeMap<?, ?> record = (TreeMap<?, ?>) Cbor.decode((byte[]) ((TreeMap<?, ?>) Cbor.decode(setup)).get(1L));
        this.instanceId = (byte[]) ((TreeMap<?, ?>) record.get(7L)).get(1L);
    }

    static boolean serves(String path) {
        return PROVISION_PATH.equals(path) || RELAY_PATH.equals(path);
    }

    /** The CBOR answer to the POST of [body] to [path]; a request that is not one of the service's fails. */
    synchronized byte[] answer(String path, byte[] body) throws Exception {
        Map<String, Object> request = decode(body);
        return PROVISION_PATH.equals(path) ? provision(request) : relay(request);
    }

    private byte[] provision(Map<String, Object> request) throws Exception {
        if (!PROVISION_PROFILE.equals(request.get("profile")) || !Long.valueOf(2).equals(request.get("version"))) {
            throw new IllegalArgumentException("not a provisioning request");
        }
        if (!Arrays.equals((byte[]) request.get("instanceId"), this.instanceId)) {
            return provisionError("INSTANCE_MISMATCH");
        }
        long now = System.currentTimeMillis();
        if ("CHALLENGE".equals(request.get("op"))) {
            require(request.keySet(), "profile", "version", "op", "instanceId", "requestDigest");
            byte[] requestDigest = bytes(request, "requestDigest", 32);
            byte[] ticket = new byte[96];
            byte[] sessionId = new byte[16];
            this.random.nextBytes(ticket);
            this.random.nextBytes(sessionId);
            this.tickets.values().removeIf(new Expired(0, now));
            this.tickets.put(HexFormat.of().formatHex(ticket), new Object[] {requestDigest, sessionId, now + TICKET_MS});
            return encode(provisionHead("CHALLENGE", "instanceId", this.instanceId, "requestDigest", requestDigest,
                    "ticket", ticket, "sessionId", sessionId, "difficulty", (long) DIFFICULTY, "ttlMs", TICKET_MS));
        }
        require(request.keySet(), "profile", "version", "op", "instanceId", "requestId", "locatorDigest", "writeDigest",
                "readDigest", "adminDigest", "ticket", "sessionId", "counter");
        if (!"CREATE".equals(request.get("op"))) {
            throw new IllegalArgumentException("not a provisioning operation");
        }
        byte[] ticket = bytes(request, "ticket", 96);
        byte[] sessionId = bytes(request, "sessionId", 16);
        long counter = (Long) request.get("counter");
        // The creation request is what the challenge was asked for: the sealed message less the ticket's fields.
        Map<String, Object> create = new LinkedHashMap<>(request);
        create.keySet().removeAll(Set.of("ticket", "sessionId", "counter"));
        byte[] requestDigest = RelayStandIn.sha256(REQUEST_TAG, encode(create));
        Object[] issued = this.tickets.remove(HexFormat.of().formatHex(ticket));
        if (issued == null || !Arrays.equals((byte[]) issued[0], requestDigest) || !Arrays.equals((byte[]) issued[1], sessionId)
                || counter >= 8_000_000L || !provedWork(ticket, sessionId, counter)) {
            return provisionError("POW");
        }
        if ((Long) issued[2] < now) {
            return provisionError("CLOCK");
        }
        byte[] locatorDigest = bytes(request, "locatorDigest", 32);
        byte[] write = bytes(request, "writeDigest", 32);
        byte[] read = bytes(request, "readDigest", 32);
        byte[] admin = bytes(request, "adminDigest", 32);
        String key = HexFormat.of().formatHex(locatorDigest);
        Inbox inbox = this.inboxes.get(key);
        boolean duplicate = inbox != null;
        if (duplicate && !(Arrays.equals(inbox.write, write) && Arrays.equals(inbox.read, read) && Arrays.equals(inbox.admin, admin))) {
            return provisionError("CONFLICT");
        }
        if (!duplicate) {
            this.inboxes.put(key, new Inbox(write, read, admin));
        }
        return encode(provisionHead("CREATED", "instanceId", this.instanceId, "requestId", bytes(request, "requestId", 16),
                "requestDigest", requestDigest, "duplicate", duplicate));
    }

    private byte[] relay(Map<String, Object> request) throws Exception {
        if (!RELAY_PROFILE.equals(request.get("profile")) || !Long.valueOf(1).equals(request.get("version"))) {
            throw new IllegalArgumentException("not a recovery relay request");
        }
        String op = (String) request.get("op");
        switch (op) {
            case "PUT":
                require(request.keySet(), "profile", "version", "instanceId", "op", "locator", "capability", "sequence", "capsule");
                break;
            case "ACK":
                require(request.keySet(), "profile", "version", "instanceId", "op", "locator", "capability", "sequence", "digest");
                break;
            case "STATUS":
            case "READ":
            case "CLOSE":
                require(request.keySet(), "profile", "version", "instanceId", "op", "locator", "capability");
                break;
            default:
                throw new IllegalArgumentException("not a recovery relay operation");
        }
        if (!Arrays.equals((byte[]) request.get("instanceId"), this.instanceId)) {
            return relayAnswer("ERROR", "code", "INSTANCE_MISMATCH");
        }
        byte[] locator = bytes(request, "locator", 32);
        byte[] capability = bytes(request, "capability", 32);
        Inbox inbox = this.inboxes.get(HexFormat.of().formatHex(digest("LOCATOR", locator, new byte[0])));
        // Each operation takes the capability of its role: STATUS any of them, PUT the writer's, READ and ACK the
        // reader's, CLOSE the owner's.
        boolean writer = inbox != null && Arrays.equals(digest("WRITE", locator, capability), inbox.write);
        boolean reader = inbox != null && Arrays.equals(digest("READ", locator, capability), inbox.read);
        boolean owner = inbox != null && Arrays.equals(digest("ADMIN", locator, capability), inbox.admin);
        boolean allowed = op.equals("STATUS") ? writer || reader || owner
                : op.equals("PUT") ? writer : op.equals("CLOSE") ? owner : reader;
        if (!allowed) {
            return relayAnswer("ERROR", "code", "DENIED");
        }
        if (op.equals("CLOSE")) {
            inbox.closed = true;
            inbox.messages.clear();
            return relayAnswer("CLOSE");
        }
        if (inbox.closed) {
            return relayAnswer("ERROR", "code", "GONE");
        }
        long now = System.currentTimeMillis();
        inbox.messages.values().removeIf(new Expired(1, now));
        switch (op) {
            case "STATUS":
                return relayAnswer("STATUS", "lastSequence", inbox.lastSequence);
            case "PUT": {
                long sequence = (Long) request.get("sequence");
                byte[] capsule = (byte[]) request.get("capsule");
                byte[] capsuleDigest = RelayStandIn.sha256(capsule);
                byte[] earlier = inbox.written.get(sequence);
                if (earlier != null) {
                    // The same capsule again at its sequence is a repeat; another one there conflicts.
                    return Arrays.equals(earlier, capsuleDigest)
                            ? relayAnswer("PUT", "sequence", sequence, "expiresAt", now + MESSAGE_MS, "duplicate", true)
                            : relayAnswer("ERROR", "code", "CONFLICT");
                }
                if (sequence != inbox.lastSequence + 1 || capsule.length < 1 || capsule.length > 4096) {
                    return relayAnswer("ERROR", "code", "CONFLICT");
                }
                if (inbox.messages.size() >= INBOX_MESSAGES) {
                    return relayAnswer("ERROR", "code", "QUOTA");
                }
                inbox.lastSequence = sequence;
                inbox.written.put(sequence, capsuleDigest);
                inbox.messages.put(sequence, new Object[] {capsule, now + MESSAGE_MS});
                return relayAnswer("PUT", "sequence", sequence, "expiresAt", now + MESSAGE_MS, "duplicate", false);
            }
            case "READ": {
                List<Object> messages = new ArrayList<>();
                for (Map.Entry<Long, Object[]> waiting : inbox.messages.entrySet()) {
                    if (messages.size() == 2) {
                        break;
                    }
                    Map<String, Object> message = new LinkedHashMap<>();
                    message.put("sequence", waiting.getKey());
                    message.put("capsule", waiting.getValue()[0]);
                    message.put("expiresAt", waiting.getValue()[1]);
                    messages.add(message);
                }
                return relayAnswer("READ", "messages", messages);
            }
            default: {
                // ACK: the message at its sequence goes when the digest is the one of its capsule.
                long sequence = (Long) request.get("sequence");
                byte[] acknowledged = bytes(request, "digest", 32);
                Object[] message = inbox.messages.get(sequence);
                if (message != null && !Arrays.equals(RelayStandIn.sha256((byte[]) message[0]), acknowledged)) {
                    return relayAnswer("ERROR", "code", "CONFLICT");
                }
                return relayAnswer("ACK", "sequence", sequence, "removed", inbox.messages.remove(sequence) != null);
            }
        }
    }

    private Map<String, Object> provisionHead(String op, Object... fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("profile", PROVISION_PROFILE);
        answer.put("version", 2L);
        answer.put("op", op);
        for (int i = 0; i < fields.length; i += 2) {
            answer.put((String) fields[i], fields[i + 1]);
        }
        return answer;
    }

    private byte[] provisionError(String code) {
        return encode(provisionHead("ERROR", "code", code));
    }

    private byte[] relayAnswer(String op, Object... fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("profile", RELAY_PROFILE);
        answer.put("version", 1L);
        answer.put("instanceId", this.instanceId);
        answer.put("op", op);
        for (int i = 0; i < fields.length; i += 2) {
            answer.put((String) fields[i], fields[i + 1]);
        }
        return encode(answer);
    }

    /** The digest the inboxes keep of a key of [role] under the inbox's root key. */
    static byte[] digest(String role, byte[] root, byte[] roleKey) throws Exception {
        return RelayStandIn.sha256(DIGEST_TAG, role.getBytes(StandardCharsets.UTF_8), new byte[1], root, roleKey);
    }

    /**
     * Whether [counter] answers the ticket: the SHA-256 of CBOR [ticket, sessionId, counter] has DIFFICULTY leading
     * zero bits. The app searches in two ways that take turns, one hashing that array after a prefix that its code
     * leaves blank, the other after the relay's proof-of-work label; a counter either of them finds is taken.
     */
    static boolean provedWork(byte[] ticket, byte[] sessionId, long counter) throws Exception {
        byte[] work = encode(List.of(ticket, sessionId, counter));
        return leadingZeroBits(RelayStandIn.sha256(work), DIFFICULTY)
                || leadingZeroBits(RelayStandIn.sha256(RelayV2Service.POW_LABEL, work), DIFFICULTY);
    }

    static boolean leadingZeroBits(byte[] hash, int bits) {
        for (int i = 0; i < bits; i++) {
            if ((hash[i / 8] & (0x80 >> (i % 8))) != 0) {
                return false;
            }
        }
        return true;
    }

    private static void require(Set<String> keys, String... expected) {
        if (!keys.equals(Set.of(expected))) {
            throw new IllegalArgumentException("unexpected fields " + keys);
        }
    }

    private static byte[] bytes(Map<String, Object> fields, String key, int length) {
        Object value = fields.get(key);
        if (!(value instanceof byte[]) || ((byte[]) value).length != length) {
            throw new IllegalArgumentException(key + " is not " + length + " bytes");
        }
        return (byte[]) value;
    }

    // The recovery messages' CBOR: maps with text keys, ordered by their encoded keys as deterministic CBOR orders
    // them, unsigned integers, byte and text strings, arrays and booleans; a request nests at most four deep, with
    // no array or map of more than 23 items.

    static byte[] encode(Object value) {
        return Cbor.encode(value);
    }

    /** Decodes one canonical CBOR map with text keys that fills [data]. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> decode(byte[] data) {
        Object value = Cbor.decode(data, 4, 23);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("not one canonical CBOR map");
        }
        return (Map<String, Object>) value;
    }
}
