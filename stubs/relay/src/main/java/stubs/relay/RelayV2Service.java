// Part of the stand-in for the relay that users run, for runs and tests here: the /relay/v2 meeting mailboxes on the
// MEETING endpoint. It hands out single-use admission challenges, checks the proof of work and the capabilities of a
// session ticket, keeps each session's two mailboxes (A to B and B to A) with sequence numbers and expiry, and answers
// puts and polls. Envelopes are end to end: it stores their bytes.
package stubs.relay;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class RelayV2Service {
    static final byte[] CAP_LABEL = "LSSP-RELAY-CAP-v2\0".getBytes(StandardCharsets.US_ASCII);
    static final byte[] ENVELOPE_LABEL = "LSSP-RELAY-ENVELOPE-v2\0".getBytes(StandardCharsets.US_ASCII);
    static final byte[] POW_LABEL = "LSSP-RELAY-POW-v2\0".getBytes(StandardCharsets.US_ASCII);
    static final int POW_BITS = 18;
    static final long CHALLENGE_WINDOW = 120_000L;
    static final long SESSION_LIFETIME = 1_200_000L;
    static final long RENEW_WINDOW = 720_000L;
    static final long ENVELOPE_TTL = 45_000L;
    static final int PAGE = 4;
    static final long LONGEST_WAIT = 25_000L;
    // capability directions: A2B_READ, A2B_WRITE, B2A_READ, B2A_WRITE, ADMIN
    static final int ADMIN = 4;

    /** An answer: its status and CBOR body. */
    public static final class Answer {
        public final int status;
        public final byte[] body;

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A refusal, answered as the relay's error map. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    static final class Challenge {
        final long issuedAt;
        final byte[] clientNonce;

        Challenge(long issuedAt, byte[] clientNonce) {
            this.issuedAt = issuedAt;
            this.clientNonce = clientNonce;
        }
    }

    static final class Envelope {
        final long seq;
        final byte[] id;
        final long expiresAt;
        final byte[] sealed;
        final byte[] request;

        Envelope(long seq, byte[] id, long expiresAt, byte[] sealed, byte[] request) {
            this.seq = seq;
            this.id = id;
            this.expiresAt = expiresAt;
            this.sealed = sealed;
            this.request = request;
        }
    }

    static final class Session {
        final byte[] ticket;
        final byte[] mailbox;
        final byte[] clientNonce;
        final List<?> capabilities;
        final long createdAt;
        final long expiresAt;
        // [0] is the A to B mailbox, [1] the B to A one
        final List<List<Envelope>> mailboxes = List.of(new ArrayList<>(), new ArrayList<>());
        final long[] lastSeq = new long[2];

        Session(byte[] ticket, byte[] mailbox, byte[] clientNonce, List<?> capabilities, long createdAt) {
            this.ticket = ticket;
            this.mailbox = mailbox;
            this.clientNonce = clientNonce;
            this.capabilities = capabilities;
            this.createdAt = createdAt;
            this.expiresAt = createdAt + SESSION_LIFETIME;
        }

        /** The answer to its ticket: [outcome] 0 when it was made now, 1 for the same ticket again. */
        byte[] answer(long outcome, long counter, byte[] rosterDigest, long now) {
            return Cbor.encode(Cbor.map(0, 2, 1, outcome, 2, this.mailbox, 3, this.createdAt, 4, this.createdAt + RENEW_WINDOW,
                    5, this.expiresAt, 6, rosterDigest, 7, SESSION_LIFETIME, 8, now, 9, counter));
        }
    }

    static final Map<String, Integer> STATUSES = Map.ofEntries(
            Map.entry("MALFORMED_CBOR", 400), Map.entry("SCHEMA_INVALID", 400), Map.entry("UNSUPPORTED_VERSION", 400),
            Map.entry("AUTHORIZATION_FAILED", 401), Map.entry("SESSION_CONFLICT", 409),
            Map.entry("ENVELOPE_ID_CONFLICT", 409), Map.entry("CURSOR_AHEAD", 409), Map.entry("SESSION_GONE", 410),
            Map.entry("MEDIA_TYPE_UNSUPPORTED", 415), Map.entry("TTL_OUT_OF_RANGE", 422),
            Map.entry("HARD_CAP_INVALID", 422), Map.entry("ADMISSION_PROOF_INVALID", 422));

    final String serviceName;
    final long priority;
    final byte[] rosterDigest;
    final SecureRandom random = new SecureRandom();
    final Map<ByteBuffer, Challenge> challenges = new HashMap<>();
    final Map<ByteBuffer, Session> sessions = new HashMap<>();
    final Map<ByteBuffer, Session> sessionsByNonce = new HashMap<>();

    /** The service of the relay whose owner setup is [setup]: its name, priority and roster digest come from there. */
    public RelayV2Service(byte[] setup) {
        TreeMap<?, ?> record = (TreeMap<?, ?>) Cbor.decode((byte[]) ((TreeMap<?, ?>) Cbor.decode(setup)).get(1L));
        TreeMap<?, ?> roster = (TreeMap<?, ?>) record.get(6L);
        this.serviceName = (String) roster.get(2L);
        this.priority = (Long) roster.get(3L);
        this.rosterDigest = (byte[]) roster.get(4L);
    }

    /** Answers one request to [path] with its lower-case [headers] and [body]. */
    public Answer handle(String path, Map<String, String> headers, byte[] body) {
        try {
            if (!"application/cbor".equals(headers.get("content-type"))) {
                throw new Refusal("MEDIA_TYPE_UNSUPPORTED");
            }
            TreeMap<?, ?> request;
            try {
                request = (TreeMap<?, ?>) Cbor.decode(body);
            } catch (RuntimeException malformed) {
                throw new Refusal("MALFORMED_CBOR");
            }
            if (!Long.valueOf(2L).equals(request.get(0L))) {
                throw new Refusal("UNSUPPORTED_VERSION");
            }
            long now = System.currentTimeMillis();
            switch (path) {
                case "/relay/v2/admission/challenge":
                    return challenge(request, headers, now);
                case "/relay/v2/session/create":
                    return create(request, capability(headers), body, now);
                case "/relay/v2/envelope/put":
                    return put(request, capability(headers), body, now);
                case "/relay/v2/envelope/poll":
                    return poll(request, capability(headers), now);
                default:
                    return null;
            }
        } catch (Refusal refusal) {
            return new Answer(STATUSES.get(refusal.code), Cbor.encode(Cbor.map(0, 2, 1, refusal.code, 2, false)));
        } catch (ClassCastException | NullPointerException schema) {
            return new Answer(400, Cbor.encode(Cbor.map(0, 2, 1, "SCHEMA_INVALID", 2, false)));
        }
    }

    /** The 32-byte key of an `Authorization: LSSP-Capability <base64url>` header. */
    static byte[] capability(Map<String, String> headers) {
        String value = headers.getOrDefault("authorization", "");
        if (!value.startsWith("LSSP-Capability ") || value.length() != 16 + 43) {
            throw new Refusal("AUTHORIZATION_FAILED");
        }
        try {
            return Base64.getUrlDecoder().decode(value.substring(16));
        } catch (IllegalArgumentException invalid) {
            throw new Refusal("AUTHORIZATION_FAILED");
        }
    }

    static void require(boolean condition, String code) {
        if (!condition) {
            throw new Refusal(code);
        }
    }

    static byte[] bytes(TreeMap<?, ?> map, long key, int min, int max) {
        byte[] value = (byte[]) map.get(key);
        require(value.length >= min && value.length <= max, "SCHEMA_INVALID");
        return value;
    }

    static void keys(TreeMap<?, ?> map, long count) {
        require(map.size() == count && map.lastKey().equals(count - 1), "SCHEMA_INVALID");
    }

    static byte[] sha256(byte[]... parts) {
        try {
            return RelayStandIn.sha256(parts);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The capability digest the ticket holds for [key] in [direction]. */
    byte[] capabilityDigest(byte[] clientNonce, int direction, byte[] key) {
        return sha256(CAP_LABEL, Cbor.encode(List.of(this.serviceName, clientNonce, (long) direction, key)));
    }

    void authorize(Session session, int direction, byte[] key) {
        require(MessageDigest.isEqual((byte[]) session.capabilities.get(direction), capabilityDigest(session.clientNonce, direction, key)),
                "AUTHORIZATION_FAILED");
    }

    /** {0: 2, 1: service name, 2: client nonce} -> {0: 2, 1: issued at, 2: challenge nonce, 3: difficulty, 4: expiry}. */
    synchronized Answer challenge(TreeMap<?, ?> request, Map<String, String> headers, long now) {
        require(!headers.containsKey("authorization"), "SCHEMA_INVALID");
        keys(request, 3);
        require(this.serviceName.equals(request.get(1L)), "SCHEMA_INVALID");
        byte[] clientNonce = bytes(request, 2, 16, 16);
        for (Iterator<Challenge> old = challenges.values().iterator(); old.hasNext(); ) {
            if (old.next().issuedAt + CHALLENGE_WINDOW <= now) {
                old.remove();
            }
        }
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        challenges.put(ByteBuffer.wrap(nonce), new Challenge(now, clientNonce));
        return new Answer(200, Cbor.encode(Cbor.map(0, 2, 1, now, 2, nonce, 3, POW_BITS, 4, now + CHALLENGE_WINDOW)));
    }

    /** Whether SHA-256(label || CBOR[challenge nonce, client nonce, counter]) starts with POW_BITS zero bits. */
    static boolean proofHolds(byte[] challengeNonce, byte[] clientNonce, long counter) {
        byte[] hash = sha256(POW_LABEL, Cbor.encode(List.of(challengeNonce, clientNonce, counter)));
        return RecoveryService.leadingZeroBits(hash, POW_BITS);
    }

    /**
     * The session ticket, authorised by its ADMIN key -> 201 with the session's mailbox id and times; the same ticket
     * again -> 200 with the session it made.
     */
    synchronized Answer create(TreeMap<?, ?> ticket, byte[] adminKey, byte[] body, long now) {
        keys(ticket, 10);
        byte[] sessionNonce = bytes(ticket, 1, 16, 16);
        byte[] clientNonce = bytes(ticket, 2, 16, 16);
        require(this.serviceName.equals(ticket.get(3L)) && Long.valueOf(this.priority).equals(ticket.get(4L)), "SCHEMA_INVALID");
        List<?> capabilities = (List<?>) ticket.get(5L);
        require(capabilities.size() == 5, "SCHEMA_INVALID");
        for (Object capability : capabilities) {
            require(((byte[]) capability).length == 32, "SCHEMA_INVALID");
        }
        require(Long.valueOf(SESSION_LIFETIME).equals(ticket.get(6L)), "TTL_OUT_OF_RANGE");
        byte[] challengeNonce = bytes(ticket, 7, 1, 256);
        long counter = (Long) ticket.get(8L);
        Session made = sessionsByNonce.get(ByteBuffer.wrap(sessionNonce));
        if (made != null) {
            require(Arrays.equals(made.ticket, body), "SESSION_CONFLICT");
            authorize(made, ADMIN, adminKey);
            require(now < made.expiresAt, "SESSION_GONE");
            return new Answer(200, made.answer(1, counter, this.rosterDigest, now));
        }
        Challenge challenge = challenges.get(ByteBuffer.wrap(challengeNonce));
        require(challenge != null && now < challenge.issuedAt + CHALLENGE_WINDOW
                && Arrays.equals(challenge.clientNonce, clientNonce), "ADMISSION_PROOF_INVALID");
        require(Long.valueOf(challenge.issuedAt + SESSION_LIFETIME).equals(ticket.get(9L)), "HARD_CAP_INVALID");
        require(proofHolds(challengeNonce, clientNonce, counter), "ADMISSION_PROOF_INVALID");
        byte[] mailbox = new byte[16];
        do {
            random.nextBytes(mailbox);
        } while (mailbox[0] == 0 || sessions.containsKey(ByteBuffer.wrap(mailbox)));
        Session session = new Session(body, mailbox, clientNonce, capabilities, now);
        authorize(session, ADMIN, adminKey);
        challenges.remove(ByteBuffer.wrap(challengeNonce));
        sessionsByNonce.put(ByteBuffer.wrap(sessionNonce), session);
        sessions.put(ByteBuffer.wrap(mailbox), session);
        return new Answer(201, session.answer(0, counter, this.rosterDigest, now));
    }

    Session session(TreeMap<?, ?> request, long now) {
        Session session = sessions.get(ByteBuffer.wrap(bytes(request, 1, 16, 16)));
        require(session != null && now < session.expiresAt, "SESSION_GONE");
        return session;
    }

    /** {0: 2, 1: mailbox, 2: side, 3: sealed, 4: ttl, 5: envelope id} -> the envelope's seq, expiry and digest. */
    synchronized Answer put(TreeMap<?, ?> request, byte[] key, byte[] body, long now) {
        keys(request, 6);
        Session session = session(request, now);
        long side = (Long) request.get(2L);
        require(side == 0 || side == 1, "SCHEMA_INVALID");
        byte[] sealed = bytes(request, 3, 1, 4096);
        long ttl = (Long) request.get(4L);
        byte[] id = bytes(request, 5, 16, 16);
        // side 0 writes A to B (A2B_WRITE), side 1 B to A (B2A_WRITE)
        authorize(session, side == 0 ? 1 : 3, key);
        require(ttl >= 1 && ttl <= ENVELOPE_TTL, "TTL_OUT_OF_RANGE");
        List<Envelope> mailbox = session.mailboxes.get((int) side);
        for (Iterator<Envelope> old = mailbox.iterator(); old.hasNext(); ) {
            if (old.next().expiresAt <= now) {
                old.remove();
            }
        }
        byte[] digest = sha256(ENVELOPE_LABEL, body);
        for (Envelope stored : mailbox) {
            if (Arrays.equals(stored.id, id)) {
                require(Arrays.equals(stored.request, body), "ENVELOPE_ID_CONFLICT");
                return new Answer(200, Cbor.encode(Cbor.map(0, 2, 1, 1, 2, stored.seq, 3, stored.expiresAt, 4, digest, 5, now)));
            }
        }
        Envelope envelope = new Envelope(++session.lastSeq[(int) side], id, now + ttl, sealed, body);
        mailbox.add(envelope);
        notifyAll();
        return new Answer(201, Cbor.encode(Cbor.map(0, 2, 1, 0, 2, envelope.seq, 3, envelope.expiresAt, 4, digest, 5, now)));
    }

    /**
     * {0: 2, 1: mailbox, 2: side, 3: nonce, 4: since seq, 5: page size, 6: wait} -> the envelopes after the
     * cursor, waiting for one up to the wait when there are none yet.
     */
    synchronized Answer poll(TreeMap<?, ?> request, byte[] key, long now) {
        keys(request, 7);
        byte[] mailboxId = bytes(request, 1, 16, 16);
        Session session = session(request, now);
        long side = (Long) request.get(2L);
        require(side == 0 || side == 1, "SCHEMA_INVALID");
        bytes(request, 3, 16, 16);
        long since = (Long) request.get(4L);
        long limit = Math.min((Long) request.get(5L), PAGE);
        long wait = Math.min((Long) request.get(6L), LONGEST_WAIT);
        require(limit >= 1, "SCHEMA_INVALID");
        // side 0 reads A to B (A2B_READ), side 1 B to A (B2A_READ)
        authorize(session, side == 0 ? 0 : 2, key);
        require(since <= session.lastSeq[(int) side], "CURSOR_AHEAD");
        long deadline = now + wait;
        List<Envelope> page = new ArrayList<>();
        boolean more = false;
        while (true) {
            now = System.currentTimeMillis();
            for (Envelope envelope : session.mailboxes.get((int) side)) {
                if (envelope.seq > since && envelope.expiresAt > now) {
                    if (page.size() == limit) {
                        more = true;
                        break;
                    }
                    page.add(envelope);
                }
            }
            if (!page.isEmpty() || now >= deadline || now >= session.expiresAt) {
                break;
            }
            try {
                wait(deadline - now);
            } catch (InterruptedException stopped) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        List<Object> entries = new ArrayList<>();
        for (Envelope envelope : page) {
            entries.add(Cbor.map(0, envelope.seq, 1, envelope.id, 2, envelope.expiresAt, 3, envelope.sealed));
        }
        long next = page.isEmpty() ? since : page.get(page.size() - 1).seq;
        return new Answer(200, Cbor.encode(Cbor.map(0, 2, 1, mailboxId, 2, entries, 3, next, 4, more, 5, now)));
    }
}
