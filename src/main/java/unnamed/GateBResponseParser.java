/*
 * Validates relay responses for the challenge, create, poll and put routes, turns them into result
 * objects, and reports any failed check as an untrusted response. Each parse method first sizes a
 * ParserBudget from the body length. It then hands non-success statuses to parseError, which
 * either fails or throws a RelayRejectedException with the decoded error. Otherwise it decodes the
 * body as an integer-keyed CBOR map and checks it with checkClosedMap, readU64 and readBstr. Every
 * check reports through fail, which throws, so code after a check can rely on it having passed.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GateBResponseParser {
    /**
     * Expected HTTP status for each error code; parseError rejects a code missing here and any
     * status that differs, so RATE_LIMITED with status 503 fails even though 503 is valid for
     * OVERLOADED.
     */
    public static final Map<String, Integer> errorStatuses = MapExtensions.Y0(new Pair[]{
            new Pair<String, Integer>("MALFORMED_CBOR", 400),
            new Pair<String, Integer>("NON_CANONICAL", 400),
            new Pair<String, Integer>("SCHEMA_INVALID", 400),
            new Pair<String, Integer>("UNSUPPORTED_VERSION", 400),
            new Pair<String, Integer>("AUTHORIZATION_FAILED", 401),
            new Pair<String, Integer>("SESSION_CONFLICT", 409),
            new Pair<String, Integer>("REQUEST_ID_CONFLICT", 409),
            new Pair<String, Integer>("ENVELOPE_ID_CONFLICT", 409),
            new Pair<String, Integer>("CURSOR_EPOCH_MISMATCH", 409),
            new Pair<String, Integer>("CURSOR_AHEAD", 409),
            new Pair<String, Integer>("SESSION_GONE", 410),
            new Pair<String, Integer>("ENVELOPE_EXPIRED", 410),
            new Pair<String, Integer>("BODY_TOO_LARGE", 413),
            new Pair<String, Integer>("ENVELOPE_TOO_LARGE", 413),
            new Pair<String, Integer>("MEDIA_TYPE_UNSUPPORTED", 415),
            new Pair<String, Integer>("TTL_OUT_OF_RANGE", 422),
            new Pair<String, Integer>("HARD_CAP_INVALID", 422),
            new Pair<String, Integer>("ADMISSION_PROOF_INVALID", 422),
            new Pair<String, Integer>("RATE_LIMITED", 429),
            new Pair<String, Integer>("SESSION_QUOTA_EXHAUSTED", 429),
            new Pair<String, Integer>("OVERLOADED", 503),
            new Pair<String, Integer>("STORE_UNAVAILABLE", 503),
            new Pair<String, Integer>("TIME_UNTRUSTED", 503)});

    /**
     * Codes whose error map must set the retryable flag true and carry a retryAfter of 250 to
     * 10000; any other code must set it false and omit retryAfter.
     */
    public static final Set<String> retryableCodes = ByteArrays.setOf(new String[]{
            "RATE_LIMITED",
            "OVERLOADED",
            "STORE_UNAVAILABLE",
            "TIME_UNTRUSTED"});

    /**
     * Error codes each route may return; parseError checks this last, so an error that is
     * otherwise well formed but uses a code outside its route's set still fails as untrusted.
     */
    public static final Map<RelayRoute, Set<String>> codesByOperation;
    static {
        // CHALLENGE gets only the base and transient sets, while every other route also takes the
        // two authorization codes plus its own extras.
        Set<String> baseErrors = ByteArrays.setOf(new String[]{
                "MALFORMED_CBOR",
                "NON_CANONICAL",
                "SCHEMA_INVALID",
                "UNSUPPORTED_VERSION",
                "BODY_TOO_LARGE",
                "MEDIA_TYPE_UNSUPPORTED"});
        Set<String> transientErrors = ByteArrays.setOf(new String[]{
                "RATE_LIMITED",
                "OVERLOADED",
                "STORE_UNAVAILABLE",
                "TIME_UNTRUSTED"});
        Set<String> authErrors = ByteArrays.setOf(new String[]{
                "AUTHORIZATION_FAILED",
                "SESSION_GONE"});
        codesByOperation = MapExtensions.Y0(new Pair[]{
                new Pair<RelayRoute, Set<String>>(RelayRoute.CHALLENGE, SetOps.union(baseErrors, transientErrors)),
                new Pair<RelayRoute, Set<String>>(RelayRoute.CREATE, SetOps.union(SetOps.union(SetOps.union(baseErrors, transientErrors), authErrors), ByteArrays.setOf(new String[]{"SESSION_CONFLICT", "TTL_OUT_OF_RANGE", "HARD_CAP_INVALID", "ADMISSION_PROOF_INVALID"}))),
                new Pair<RelayRoute, Set<String>>(RelayRoute.RENEW, SetOps.union(SetOps.union(SetOps.union(baseErrors, transientErrors), authErrors), ByteArrays.setOf(new String[]{"REQUEST_ID_CONFLICT", "SESSION_QUOTA_EXHAUSTED"}))),
                new Pair<RelayRoute, Set<String>>(RelayRoute.PUT, SetOps.union(SetOps.union(SetOps.union(baseErrors, transientErrors), authErrors), ByteArrays.setOf(new String[]{"ENVELOPE_ID_CONFLICT", "ENVELOPE_EXPIRED", "ENVELOPE_TOO_LARGE", "TTL_OUT_OF_RANGE", "SESSION_QUOTA_EXHAUSTED"}))),
                new Pair<RelayRoute, Set<String>>(RelayRoute.POLL, SetOps.union(SetOps.union(SetOps.union(baseErrors, transientErrors), authErrors), ByteArrays.setOf(new String[]{"CURSOR_EPOCH_MISMATCH", "CURSOR_AHEAD", "SESSION_QUOTA_EXHAUSTED"}))),
                new Pair<RelayRoute, Set<String>>(RelayRoute.DELETE, SetOps.union(SetOps.union(SetOps.union(baseErrors, transientErrors), authErrors), ByteArrays.setOf(new String[]{"REQUEST_ID_CONFLICT", "SESSION_QUOTA_EXHAUSTED"})))});
    }

    /**
     * Accepts only status 200 and a map with exactly keys 0 to 4: version 2, issue time, a nonce
     * of 1 to 256 bytes, difficulty 18 and an expiry exactly 120000 ms after issue, so issuedAt
     * 5000 requires expiresAt 125000.
     */
    public static Challenge parseChallenge(int status, byte[] body) {
        // Body size is checked first, so an oversized body fails before any status or CBOR
        // handling.
        ParserBudget budget = new ParserBudget(checkBodySize(body.length));
        parseError(RelayRoute.CHALLENGE, status, body, SetFactories.setOf(200), budget);
        CborLongKeyMap map = parseCbor(4096, body);
        checkClosedMap(map, 4);
        if (readU64(map, 0) != 2L) {
            fail("Unsupported response version");
        }
        long issuedAtMs = readU64(map, 1);
        byte[] challengeNonce = readBstr(map, 2, new KdfParams(1, 256, 1), budget);
        if (readU64(map, 3) != 18L) {
            fail("Challenge difficulty");
        }
        long expiresAtMs = readU64(map, 4);
        if (expiresAtMs != RelayUtils.addU64(issuedAtMs, 120000L)) {
            fail("Challenge expiry");
        }
        return new Challenge(issuedAtMs, challengeNonce, expiresAtMs);
    }

    /**
     * Accepts 200 or 201 and a closed map with keys 0 to 9; status 201 must carry outcome 0 and
     * 200 outcome 1, and the session epoch, binding digest and allowance must match the client's
     * expectations before any timing is checked.
     */
    public static CreateResult parseCreate(int status, byte[] body, SessionTicket expected, byte[] clientSessionCapBinding) {
        ParserBudget budget = new ParserBudget(checkBodySize(body.length));
        parseError(RelayRoute.CREATE, status, body, ByteArrays.setOf(new Integer[]{200, 201}), budget);
        CborLongKeyMap map = parseCbor(4096, body);
        checkClosedMap(map, 9);
        if (readU64(map, 0) != 2L) {
            fail("Unsupported response version");
        }
        long outcomeU64 = readU64(map, 1);
        if (Long.compareUnsigned(outcomeU64, 2147483647L) > 0) {
            fail("u64 is not an int");
        }
        int value = (int) outcomeU64;
        if (!(status == 201 && value == 0) && !(status == 200 && value == 1)) {
            fail("CREATE status/outcome");
        }
        byte[] relayEpoch = readBstr(map, 2, new KdfParams(16, 16, 1), budget);
        boolean zeroEpoch = true;
        for (byte b : relayEpoch) {
            if (b != 0) {
                zeroEpoch = false;
                break;
            }
        }
        if (zeroEpoch) {
            fail("CREATE zero relayEpoch");
        }
        long createdAtMs = readU64(map, 3);
        long renewByMs = readU64(map, 4);
        long relayExpiresAtMs = readU64(map, 5);
        byte[] digest = readBstr(map, 6, new KdfParams(32, 32, 1), budget);
        long sessionEpochU64 = readU64(map, 7);
        // The session epoch must fit 32 unsigned bits before the cast to int.
        if (Long.compareUnsigned(sessionEpochU64, 4294967295L) > 0) {
            fail("u64 is not a u32");
        }
        int sessionEpoch = (int) sessionEpochU64;
        long serverTimeMs = readU64(map, 8);
        long expiryExtensionAllowanceMs = readU64(map, 9);
        // The decoded values are copied into aliases because serverTimeMs and
        // expiryExtensionAllowanceMs are reassigned below to hold derived bounds; toggle keeps the
        // server time and allowanceMs the allowance.
        int epochValue = sessionEpoch;
        long allowanceMs = expiryExtensionAllowanceMs;
        long toggle = serverTimeMs;
        long expires = relayExpiresAtMs;
        byte[] out = digest;
        long issued = createdAtMs;
        // The binding holds only when the epoch equals expected.epoch, the digest equals
        // clientSessionCapBinding under MessageDigest.isEqual, and the allowance equals
        // expected.nonce.
        if (epochValue == expected.epoch && MessageDigest.isEqual(out, clientSessionCapBinding) && allowanceMs == expected.nonce) {
            // Expiry must equal createdAt plus 1200000 ms, and renewBy must equal Scheduler.minU64
            // of that and createdAt plus 720000 ms; for createdAt 1000, expires must be 1201000
            // and renewBy is checked against minU64 of 1201000 and 721000.
            expiryExtensionAllowanceMs = RelayUtils.addU64(issued, 1200000L);
            long hardCapMs = Scheduler.minU64(expiryExtensionAllowanceMs, RelayUtils.addU64(issued, 720000L));
            if (expires == expiryExtensionAllowanceMs && renewByMs == hardCapMs) {
                // The upper limit for server time is Scheduler.saturatedAdd of renewBy, allowance
                // and expiry; with createdAt 1000, renewBy 721000 and allowance 0, server time
                // must lie in [1000, 1922000).
                serverTimeMs = Scheduler.saturatedAdd(renewByMs, Scheduler.saturatedAdd(allowanceMs, expires));
                // A status 201 response must report server time equal to createdAt; status 200
                // only needs the range check below.
                if (status == 201 && toggle != issued) {
                    fail("CREATE serverTime");
                }

                if (Long.compareUnsigned(issued, toggle) > 0 || Long.compareUnsigned(toggle, serverTimeMs) >= 0) {
                    fail("CREATE temporal bound");
                }

                return new CreateResult(value, relayEpoch, issued, renewByMs, expires, out, epochValue, toggle, allowanceMs);
            }

            fail("CREATE temporal equation");
        } else {
            fail("CREATE binding");
        }
        // Unreachable because fail always throws; the return satisfies the compiler, which sees
        // fail as a void method.
        return null;
    }

    /**
     * Decodes body under CborLimits built from maxBytes (4096 for most callers, 40960 for POLL)
     * and requires the root to be an integer-keyed map.
     */
    public static CborLongKeyMap parseCbor(int maxBytes, byte[] body) {
        try {
            CborItem root = CborDecoding.decode(body, new CborLimits(maxBytes, 0, 0, 30), false);
            CborLongKeyMap map = root instanceof CborLongKeyMap ? (CborLongKeyMap) root : null;
            if (map == null) {
                fail("CBOR root is not a map");
            }
            return map;
        } catch (Exception e) {
            // protocol failures pass through; decoder errors become untrusted responses
            if (e instanceof ProtocolException3) {
                throw rethrow(e);
            }
            if (e instanceof CborException) {
                throw rethrow(new ProtocolException3(
                        RelayFailure2.UNTRUSTED_RESPONSE, "Invalid response CBOR", (CborException) e));
            }
            throw rethrow(e);
        }
    }

    /**
     * Accepts status 200 and a closed map with keys 0 to 5 whose epoch matches the request;
     * entries need strictly increasing seq above request.sinceSeq and no greater than nextSeq,
     * expiry after the data-through cutoff, and distinct envelope ids.
     */
    public static PollResult parsePoll(
            int status,
            byte[] body,
            PollRequest request,
            long nowMs,
            long maxClockSkewMs,
            long networkGraceMs) {
        ParserBudget budget = new ParserBudget(checkBodySize(body.length));
        // previous starts at the request cursor and advances to each entry's seq, so the bounds
        // loop enforces strictly increasing sequence numbers.
        long previous = request.sinceSeq;
        parseError(RelayRoute.POLL, status, body, SetFactories.setOf(200), budget);
        CborLongKeyMap map = parseCbor(40960, body);
        checkClosedMap(map, 5);
        if (readU64(map, 0) != 2L) {
            fail("Unsupported response version");
        }
        byte[] epoch = readBstr(map, 1, new KdfParams(16, 16, 1), budget);
        if (!MessageDigest.isEqual(epoch, request.epoch)) {
            fail("POLL epoch");
        }
        CborItem entriesItem = map.get(2L);
        CborArray entriesValue = entriesItem instanceof CborArray ? (CborArray) entriesItem : null;
        if (entriesValue == null) {
            fail("Expected array");
        }
        // At most four entries are accepted, and hasMore later demands exactly four.
        if (entriesValue.items.size() > 4 || entriesValue.items.size() > 8) {
            fail("POLL entry count");
        }
        List<PollEntry> entries = new ArrayList<>(CollectionUtil.sizeOrDefault(entriesValue.items));
        for (Object item : entriesValue.items) {
            CborLongKeyMap entry = item instanceof CborLongKeyMap ? (CborLongKeyMap) item : null;
            if (entry == null) {
                fail("POLL entry type");
            }
            // Each entry is itself a closed map with keys 0 to 3: seq, a 16-byte envelopeId,
            // expiry, and a sealed record of 1 to 4096 bytes.
            checkClosedMap(entry, 3);
            long seq = readU64(entry, 0);
            byte[] envelopeId = readBstr(entry, 1, new KdfParams(16, 16, 1), budget);
            long relayExpiresAtMs = readU64(entry, 2);
            byte[] sealedRecord = readBstr(entry, 3, new KdfParams(1, 4096, 1), budget);
            entries.add(new PollEntry(seq, relayExpiresAtMs, envelopeId, sealedRecord));
        }
        long nextSeq = readU64(map, 3);
        CborItem hasMoreItem = map.get(4L);
        CborBool hasMoreValue = hasMoreItem instanceof CborBool ? (CborBool) hasMoreItem : null;
        if (hasMoreValue == null) {
            fail("Expected bool");
        }
        boolean hasMore = hasMoreValue.value;
        long dataThroughExpiresAtMs = readU64(map, 5);
        // The cutoff must be strictly before now plus clock skew plus network grace; with now
        // 10000, skew 2000 and grace 500, a cutoff of 12500 or later fails.
        if (Long.compareUnsigned(dataThroughExpiresAtMs, Scheduler.saturatedAdd(nowMs, Scheduler.saturatedAdd(maxClockSkewMs, networkGraceMs))) >= 0) {
            fail("POLL cutoff");
        }
        Set<Object> ids = new HashSet<>();
        for (PollEntry entry : entries) {
            // With sinceSeq 10 and nextSeq 13, entries 11 then 13 pass, while 10, a repeated 11 or
            // 14 fail; each entry must also expire strictly after the cutoff.
            if (Long.compareUnsigned(entry.seq, previous) <= 0 || Long.compareUnsigned(entry.seq, nextSeq) > 0 || Long.compareUnsigned(entry.relayExpiresAtMs, dataThroughExpiresAtMs) <= 0) {
                fail("POLL entry bounds");
            }
            // Envelope ids are converted with ByteArrays.applyFilter before going into the set,
            // and a false from add marks a repeated id.
            if (!ids.add(ByteArrays.applyFilter(entry.envelopeId, new SwitchFunction(10)))) {
                fail("POLL duplicate envelopeId");
            }
            previous = entry.seq;
        }
        // A non-empty page must end exactly at nextSeq; an empty page may keep or advance the
        // cursor but not move it below sinceSeq.
        if (!entries.isEmpty() && nextSeq != ((PollEntry) Lists.last(entries)).seq) {
            fail("POLL nextSeq");
        }
        if (entries.isEmpty() && Long.compareUnsigned(nextSeq, request.sinceSeq) < 0) {
            fail("POLL cursor regression");
        }
        if (hasMore && entries.size() != 4) {
            fail("POLL more predicate");
        }
        return new PollResult(epoch, entries, nextSeq, hasMore, dataThroughExpiresAtMs);
    }

    /**
     * Accepts 200 or 201 with a closed map of keys 0 to 5 and ties status to outcome as CREATE
     * does. It also checks that the relay returned a non-zero seq and the digest of the exact
     * sealed record bytes sent.
     */
    public static PutResponse parsePut(int status, byte[] body, byte[] requestSealedRecordBytes, PutRequest request, long nowMs, long maxClockSkewMs, long networkGraceMs) {
        ParserBudget budget = new ParserBudget(checkBodySize(body.length));
        parseError(RelayRoute.PUT, status, body, ByteArrays.setOf(new Integer[]{200, 201}), budget);
        CborLongKeyMap map = parseCbor(4096, body);
        checkClosedMap(map, 5);
        if (readU64(map, 0) != 2L) {
            fail("Unsupported response version");
        }
        long outcomeU64 = readU64(map, 1);
        if (Long.compareUnsigned(outcomeU64, 2147483647L) > 0) {
            fail("u64 is not an int");
        }
        int value = (int) outcomeU64;
        if (!(status == 201 && value == 0) && !(status == 200 && value == 1)) {
            fail("PUT status/outcome");
        }
        long seq = readU64(map, 2);
        long relayExpiresAtMs = readU64(map, 3);
        byte[] digest = readBstr(map, 4, new KdfParams(32, 32, 1), budget);
        long serverTimeMs = readU64(map, 5);
        if (seq == 0L || !MessageDigest.isEqual(digest, RelayProtocol.sha256(RelayProtocol.ENVELOPE_LABEL, requestSealedRecordBytes))) {
            fail("PUT digest/seq");
        }
        // Server time uses the same cutoff as POLL: strictly below now plus skew plus grace.
        if (Long.compareUnsigned(serverTimeMs, Scheduler.saturatedAdd(nowMs, Scheduler.saturatedAdd(maxClockSkewMs, networkGraceMs))) >= 0) {
            fail("PUT cutoff");
        }
        // Expiry must lie after server time and at most 45000 ms plus networkGraceMs beyond it;
        // serverTime 1000 with grace 500 allows expiries 1001 through 46500.
        long relayUpper = Scheduler.saturatedAdd(RelayUtils.addU64(serverTimeMs, 45000L), networkGraceMs);
        if (Long.compareUnsigned(serverTimeMs, relayExpiresAtMs) >= 0 || Long.compareUnsigned(relayExpiresAtMs, relayUpper) > 0) {
            fail("PUT expiry");
        }
        return new PutResponse(value, seq, relayExpiresAtMs, digest, serverTimeMs);
    }

    /**
     * Sizes 0 through 40960 pass and anything else fails; the result of HttpMessages.chargeBudget
     * seeds the ParserBudget each parse method creates.
     */
    public static int checkBodySize(int size) {
        if (size < 0 || size >= 40961) {
            fail("Invalid response body size");
        }
        return HttpMessages.chargeBudget(8192, 8192, size);
    }

    /**
     * Requires keys exactly 0 through maxKey: the size test rejects extra keys and the loop
     * rejects gaps, so maxKey 4 needs exactly the five keys 0 to 4.
     */
    public static void checkClosedMap(CborLongKeyMap map, int maxKey) {
        Map<CborKey, CborItem> entries = map.entries;
        if (entries.size() != maxKey + 1) {
            fail("Closed response map mismatch");
        }
        for (long key = 0L; key < maxKey + 1; ++key) {
            if (!entries.containsKey(new CborKey(key))) {
                fail("Closed response map mismatch");
            }
        }
    }

    /**
     * Returns only when status is a success status. Otherwise it always throws, either fail or a
     * RelayRejectedException carrying the parsed error.
     */
    public static void parseError(
            RelayRoute operation,
            int status,
            byte[] body,
            Set<Integer> successStatuses,
            ParserBudget budget) {
        if (successStatuses.contains(status)) {
            return;
        }
        CborLongKeyMap map = parseCbor(4096, body);
        Set<CborKey> allowedKeys = ByteArrays.setOf(new CborKey[]{
                new CborKey(0L),
                new CborKey(1L),
                new CborKey(2L),
                new CborKey(3L),
                new CborKey(4L),
                new CborKey(5L)});

        Map<CborKey, CborItem> entries = map.entries;
        // Keys 3 to 5 are optional and anything outside 0 to 5 fails; the next check requires keys
        // 0 to 2.
        for (CborKey item : entries.keySet()) {
            long key = item.value;
            if (!allowedKeys.contains(item)) {
                fail("Error keys");
            }
        }
        if (!entries.keySet()
                .containsAll(ByteArrays.setOf(new CborKey[]{new CborKey(0L), new CborKey(1L), new CborKey(2L)}))) {
            fail("Error keys");
        }
        if (readU64(map, 0) != 2L) {
            fail("Unsupported response version");
        }

        CborItem codeItem = map.get(1L);
        CborText codeText = codeItem instanceof CborText ? (CborText) codeItem : null;
        if (codeText == null || codeText.value == null) {
            fail("Expected tstr");
        }
        String code = codeText.value;
        // Empty codes, codes over 48 characters and any character above 127 are refused before the
        // table lookup.
        if (code.length() == 0 || code.length() > 48) {
            fail("Error code");
        }

        for (int i = 0; i < code.length(); i++) {
            if (code.charAt(i) > 127) {
                fail("Error code");
            }
        }

        Integer expectedStatus = errorStatuses.get(code);
        // The null test comes first so an unknown code fails here instead of unboxing null in the
        // status comparison.
        if (expectedStatus == null || expectedStatus != status) {
            fail("Error status/code");
        }

        CborItem retryableItem = map.get(2L);
        CborBool retryableValue = retryableItem instanceof CborBool ? (CborBool) retryableItem : null;
        if (retryableValue == null) {
            fail("Expected bool");
        }
        boolean retryable = retryableValue.value;

        CborItem retryAfterItem = map.get(3L);
        // retryAfter is held in a CborKey only as a wrapper for its u64, then narrowed into
        // Details once it fits 32 unsigned bits.
        CborKey retryAfterU64;
        if (retryAfterItem == null) {
            retryAfterU64 = null;
        } else {
            if (!(retryAfterItem instanceof CborUnsigned)) {
                fail("Expected optional u64");
            }
            retryAfterU64 = new CborKey(((CborUnsigned) retryAfterItem).value);
        }
        Details details;
        if (retryAfterU64 != null) {
            long retryAfter = retryAfterU64.value;
            if (Long.compareUnsigned(retryAfter, 4294967295L) > 0) {
                fail("u64 is not a u32");
            }
            details = new Details((int) retryAfter);
        } else {
            details = null;
        }

        CborItem cursorEpochItem = map.get(4L);
        byte[] cursorEpoch;
        if (cursorEpochItem == null) {
            cursorEpoch = null;
        } else {
            if (!(cursorEpochItem instanceof CborBytes)) {
                fail("Expected optional bstr");
            }
            CborBytes cursorEpochBytes = (CborBytes) cursorEpochItem;
            if (cursorEpochBytes.length != 16) {
                fail("Optional bstr size");
            }
            // cursorEpoch must be exactly 16 bytes and is taken through the same ParserBudget as
            // other byte strings.
            cursorEpoch = budget.allocate(cursorEpochBytes);
        }

        CborItem cursorSeqValue = map.get(5L);
        CborKey cursorSeqItem;
        if (cursorSeqValue == null) {
            cursorSeqItem = null;
        } else {
            if (!(cursorSeqValue instanceof CborUnsigned)) {
                fail("Expected optional u64");
            }
            cursorSeqItem = new CborKey(((CborUnsigned) cursorSeqValue).value);
        }
        // The relay's flag must agree with the local table, and the table value is what goes into
        // the RelayError.
        boolean expectedRetryable = retryableCodes.contains(code);
        if (retryable != expectedRetryable) {
            fail("Error retryable");
        }

        if (expectedRetryable) {
            // Retryable errors need retryAfter between 250 and 10000 inclusive, compared unsigned
            // so a large u32 cannot pass as a negative int.
            if (details == null
                    || Integer.compareUnsigned(details.value, 250) < 0
                    || Integer.compareUnsigned(details.value, 10000) > 0) {
                fail("Error retryAfter");
            }
        } else if (details != null) {
            fail("Unexpected retryAfter");
        }

        // CURSOR_EPOCH_MISMATCH must carry both cursor fields with cursorSeq 0; every other code
        // must carry neither.
        if ("CURSOR_EPOCH_MISMATCH".equals(code)) {
            if (cursorEpoch == null
                    || cursorSeqItem == null
                    || cursorSeqItem.value != 0L) {
                fail("Cursor mismatch fields");
            }
        } else if (cursorEpoch != null || cursorSeqItem != null) {
            fail("Unexpected cursor fields");
        }

        RelayError error = new RelayError(code, expectedRetryable, details, cursorEpoch, cursorSeqItem);
        // The route check runs after the fields are validated; only then does the error reach the
        // caller as RelayRejectedException instead of ProtocolException3.
        Set<String> allowed = (Set<String>) MapUtils.getValueOrThrow(codesByOperation, operation);
        if (!allowed.contains(code)) {
            fail("Error code is not valid for " + operation.name());
        }
        throw rethrow(new RelayRejectedException(operation, error));
    }

    /**
     * Byte-string lengths must lie within the min and max of the KdfParams passed in, inclusive,
     * and the bytes come from budget.allocate on the parse's shared ParserBudget.
     */
    public static byte[] readBstr(CborLongKeyMap map, int key, KdfParams limits, ParserBudget budget) {
        CborItem item = map.get(key);
        CborBytes value = item instanceof CborBytes ? (CborBytes) item : null;
        if (value == null) {
            fail("Expected bstr");
        }
        if (limits.min > value.length || value.length > limits.max) {
            fail("bstr size");
        }
        return budget.allocate(value);
    }

    /**
     * A missing key or a non-unsigned item fails; callers treat the returned long as unsigned and
     * compare it with Long.compareUnsigned.
     */
    public static long readU64(CborLongKeyMap map, int key) {
        CborItem item = map.get(key);
        CborUnsigned value = item instanceof CborUnsigned ? (CborUnsigned) item : null;
        if (value == null) {
            fail("Expected u64");
        }
        return value.value;
    }

    /**
     * Always throws ProtocolException3 with UNTRUSTED_RESPONSE and a shared message prefix, so
     * callers need no return after a check.
     */
    public static void fail(String message) {
        throw rethrow(new ProtocolException3(
                RelayFailure2.UNTRUSTED_RESPONSE,
                "Untrusted Gate B v2 response: " + message));
    }

    // throws checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the original object unchanged; the RuntimeException return type
        // only lets call sites write throw rethrow(...) to end control flow.
        throw (T) thrown;
    }
}
