/*
 * Runs a client session against a relay service: it syncs a server clock from a challenge, creates
 * sessions (or rebuilds them from invitations or stored responses) and posts items to
 * per-direction mailboxes. Every request goes through sendRequest, which checks
 * config.authenticator before and after the network call, records the payload with the transport,
 * logs timing samples and keeps the last 64 route timings. currentTime works only after
 * updateServerTime has stored a server/local clock pair; fetchChallenge and create do this from a
 * challenge response, and putItem relies on it. Response bodies and nonces are zeroed once used,
 * and close releases the network client.
 */
package unnamed;

import android.content.res.TypedArray;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class SecureSession3 implements AutoCloseable {

    public final MeetingService config;
    public final Store transport;
    public final NetworkClient client;
    public final Task clock;
    public final TimingRecorder logger;
    /**
     * Holds (route name, elapsed ms) pairs; sendRequest caps it at 64 entries.
     */
    public final List timings;

    /**
     * serverTimestamp and localTimestamp form a pair: the last server time accepted and the local
     * clock reading when it was accepted. A serverTimestamp of -1 means no sync has happened yet.
     */
    public long serverTimestamp;
    public long localTimestamp;

    /**
     * Resolves the network client, builds the clock and registers a closeable client with
     * config.codec. Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public SecureSession3(MeetingService config, Store transport, TimingRecorder recorder) {
        try {
            NetworkClient resolvedClient;

            Task clock;

            Task fallback = config.fallback;
            NetworkClient provided;

            // A fallback supplier that is present and yields a non-null client wins. Otherwise a
            // ClientAdapter is built from config.credentials, and missing credentials fail with
            // SERVICE_MISMATCH.
            if (fallback == null || (provided = (NetworkClient) fallback.get()) == null) {
                GateTransportConfig creds = config.credentials;

                if (creds == null) {
                    throw new CborException(ErrorCode2.SERVICE_MISMATCH);
                }

                resolvedClient = new ClientAdapter(creds);
            } else {
                resolvedClient = provided;
            }

            // Every elapsed-time check in this class (currentTime, updateServerTime, create) reads
            // this clock, not System time.
            clock = new MonotonicClock2(20);

            this.config = config;
            this.transport = transport;
            this.client = resolvedClient;
            this.clock = clock;
            this.logger = recorder;

            try {
                AutoCloseable closeable = resolvedClient instanceof AutoCloseable ? (AutoCloseable) resolvedClient : null;

                if (closeable != null) {
                    // Only clients that are AutoCloseable are registered, so the codec can release
                    // them.
                    config.codec.register(closeable);
                }

            } catch (Throwable error) {
                // Release the client again if registering it failed
                NetworkClient owned = this.client;
                AutoCloseable closeable = owned instanceof AutoCloseable ? (AutoCloseable) owned : null;

                if (closeable != null) {
                    if (!(closeable instanceof AutoCloseable)) {
                        if (closeable instanceof ExecutorService) {
                            ExecutorService service = (ExecutorService) closeable;
                            if (service != ForkJoinPool.commonPool()) {
                                boolean terminated = service.isTerminated();
                                if (!terminated) {
                                    service.shutdown();
                                    boolean interrupted = false;
                                    while (!terminated) {
                                        try {
                                            terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                        } catch (InterruptedException e) {
                                            if (!interrupted) {
                                                service.shutdownNow();
                                                interrupted = true;
                                            }
                                        }
                                    }
                                    if (interrupted) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                        } else {
                            if (!(closeable instanceof TypedArray)) {
                                Unreachable.fail();
                                throw null;
                            }
                            ((TypedArray) closeable).recycle();
                        }
                    } else {
                        closeable.close();
                    }
                }
                throw error;
            }

            // Synchronized list, because sendRequest can append from any calling thread.
            timings = Collections.synchronizedList(new ArrayList());

            // Both start at -1, so currentTime fails with INVALID_STATE until updateServerTime
            // runs.
            serverTimestamp = -1L;
            localTimestamp = -1L;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds a session state from an invitation without any network call. It has only two
     * mailbox keys, A2B_READ and B2A_WRITE, so callers looking up other directions in this state
     * hit throwMissing.
     */
    public static SessionState4 decodeState(MeetingInvitation inv) {
        byte[] nonce = inv.getNonce();

        LongKeyMap key = inv.key;

        // All three values come from HashUtil.deriveBytes on the invitation's key map, using
        // entries 7, 11 and 12 with 16- or 32-byte arguments.
        byte[] sessionSalt = HashUtil.deriveBytes(16, 16, 1, key, 7);
        byte[] readKey = HashUtil.deriveBytes(32, 32, 1, key, 11);
        byte[] writeKey = HashUtil.deriveBytes(32, 32, 1, key, 12);

        Map mailboxKeys = MapUtils.mapOf(
                new ValuePair(Direction.A2B_READ, readKey),
                new ValuePair(Direction.B2A_WRITE, writeKey)
        );

        // The start, expiry and invalid-after times are all set to the same invitation expiry.
        long start = inv.getExpiry();
        long expire = inv.getExpiry();
        long invalid = inv.getExpiry();

        return new SessionState4(nonce, sessionSalt, mailboxKeys, start, expire, invalid);
    }

    /**
     * Validates a stored create request, sends it again with the admin key and returns the
     * resulting state. mailboxKeys must hold a key for every Direction plus ADMIN; a missing one
     * ends in throwMissing.
     */
    public final SessionState4 parseResponse(byte[] response, LinkedHashMap mailboxKeys) {
        LongKeyMap map = ProtocolCodecs.decodeMap(4096, response);
        // Requires the key count to be satisfied before any field is read; the ticket below reads
        // keys 1 to 9.
        ProtocolCodecs.requireKeys(map, 9);

        long version = ProtocolCodecs.readLong(map, 0);

        MeetingService config = this.config;

        // The request must carry version 2, this service's instance name at key 3, and the
        // priority as an unsigned 32-bit value at key 4. For example, a priority of -1 must appear
        // as 4294967295.
        ProtocolCodecs.requireValid(version == 2L &&
                ProtocolCodecs.readString(map, 3).equals(config.instanceName) &&
                ProtocolCodecs.readLong(map, 4) == (config.priority & 0xFFFFFFFFL));

        // Limits the nonce base at key 2 to exactly 16 bytes.
        IntInterval range = new IntInterval(16, 16, 1);
        byte[] nonceBase = ProtocolCodecs.readBytes(map, 2, range);

        Direction[] directions = Direction.values();
        ArrayList list = new ArrayList(directions.length);

        // One capability per Direction, each bound to the instance name, the nonce base and that
        // direction's key.
        for (Direction dir : directions) {
            String svcId = config.instanceName;

            byte[] key;

            byte[] mailboxKey = (byte[]) mailboxKeys.get(dir);
            if (mailboxKey == null) {
                ProtocolCodecs.throwMissing();
                throw null;
            } else {
                key = mailboxKey;
            }

            list.add(RelayProtocol.buildCapability(svcId, nonceBase, dir, key));
        }

        byte[] sessionNonce = HashUtil.deriveBytes(16, 16, 1, map, 1);
        String gateId0 = config.instanceName;
        int gateId1 = config.priority;

        // Rebuilds the ticket from the decoded fields so that it can be re-encoded and compared.
        SessionTicket t = new SessionTicket(
                sessionNonce,
                nonceBase,
                gateId0,
                gateId1,
                list,
                (int) ProtocolCodecs.readLong(map, 6),
                HashUtil.deriveBytes(1, 256, 1, map, 7),
                ProtocolCodecs.readLong(map, 8),
                ProtocolCodecs.readLong(map, 9)
        );

        // The re-encoding must match the input byte for byte. This rejects any response that is
        // not the exact canonical encoding of these fields, and MessageDigest.isEqual compares in
        // time independent of where the bytes differ.
        ProtocolCodecs.requireValid(MessageDigest.isEqual(t.encode(), response));

        byte[] adminKey;
        byte[] adminMailbox = (byte[]) mailboxKeys.get(Direction.ADMIN);

        if (adminMailbox == null) {
            ProtocolCodecs.throwMissing();
            throw null;
        } else {
            adminKey = adminMailbox;
        }

        // The create request is authenticated with the ADMIN mailbox key, not a direction key.
        HttpResponse body = this.sendRequest(RelayRoute.CREATE, response, adminKey);
        byte[] respBytes = body.body;

        CreateResult result;
        try {
            Map map1 = GateBResponseParser.errorStatuses;
            result = GateBResponseParser.parseCreate(body.status, respBytes, t, config.sessionKey);
        } finally {
            // Zeroes the response body even when parseCreate throws.
            Arrays.fill(respBytes, 0, respBytes.length, (byte) 0);
        }

        // The returned state uses the nonce base as its first field and the parsed token and
        // deadlines from the relay.
        return new SessionState4(nonceBase, result.token, mailboxKeys, result.ttlDeadline, result.expiry, result.invalidAfter);
    }

    public final Long current() {
        return Long.valueOf(currentTime());
    }

    /**
     * Estimates server time as the last synced server time plus the local clock time elapsed since
     * then. For example, a server time of 5000 stored at local 100, read at local 400, gives 5300.
     * Math.addExact throws on overflow.
     */
    public final long currentTime() {
        long ts0 = this.serverTimestamp;

        // Fails with INVALID_STATE if updateServerTime has never stored a sync.
        ProtocolCodecs.ensure(ts0 >= 0L, ErrorCode2.INVALID_STATE);

        long cur = ((Number) this.clock.get()).longValue();
        long last = this.localTimestamp;
        long diff = cur - last;

        // The local clock must not have gone backwards, and at most 1,800,000 clock units may have
        // passed since the sync; otherwise the caller must sync again (EXPIRED).
        ProtocolCodecs.ensure(diff >= 0L && diff <= 1800000L, ErrorCode2.EXPIRED);

        return Math.addExact(this.serverTimestamp, diff);
    }

    /**
     * Posts data to the session mailbox and returns the relay's expiry for the item. It requires a
     * prior clock sync, because it starts with currentTime.
     */
    public final long putItem(SessionState4 ss, int epoch, byte[] data, byte[] nonce) {
        long t = this.currentTime();

        // The current server time must be strictly before the earliest of the three session
        // deadlines. For example, deadlines 900, 800 and 1000 with a time of 800 fail with
        // EXPIRED.
        ProtocolCodecs.ensure(t < Math.min(ss.ttlDeadline, Math.min(ss.expiry, ss.invalidAfter)), ErrorCode2.EXPIRED);

        Direction direction;
        // Epoch 0 writes in the A2B direction; any other epoch, including negative values, writes
        // in B2A.
        if (epoch == 0) {
            direction = Direction.A2B_WRITE;
        } else {
            direction = Direction.B2A_WRITE;
        }

        // lastPut carries the same fields as the encoded request so that parsePut can check the
        // response against both.
        PutRequest lastPut = new PutRequest(epoch, ss.mailboxId, nonce, data);
        ValuePair vp0 = new ValuePair(0, Utils.createWithSize(2));
        ValuePair vp = new ValuePair(1, new CborByteString(ss.mailboxId));
        ValuePair vp2 = new ValuePair(2, Utils.createWithSize(epoch));
        ValuePair vp3 = new ValuePair(3, new CborByteString(data));
        ValuePair vp4 = new ValuePair(4, new CborUnsigned(45000L));
        ValuePair vp5 = new ValuePair(5, new CborByteString(nonce));

        // CBOR map with keys 0 to 5. Key 0 holds 2 (the value parseResponse requires as version),
        // followed by the mailbox id, epoch, data, the fixed value 45000 and the nonce.
        byte[] result = CborCodec.encode(Utils.buildMap(vp0, vp, vp2, vp3, vp4, vp5));

        byte[] key;
        // The request is authenticated with the key for the chosen write direction; a state
        // without that key ends in throwMissing.
        byte[] mailboxKey = (byte[]) ss.mailboxKeys.get(direction);
        if (mailboxKey == null) {
            ProtocolCodecs.throwMissing();
            throw null;
        } else {
            key = mailboxKey;
        }

        HttpResponse response = this.sendRequest(RelayRoute.PUT, result, key);
        byte[] respBytes = response.body;

        PutResponse parsed;
        try {
            Map map = GateBResponseParser.errorStatuses;
            // Parses against the request bytes, the expected put and the three session deadlines;
            // both the response and the request buffers are zeroed afterwards, even on failure.
            parsed = GateBResponseParser.parsePut(response.status, respBytes, result, lastPut, ss.ttlDeadline, ss.expiry, ss.invalidAfter);
        } finally {
            Arrays.fill(respBytes, 0, respBytes.length, (byte) 0);
            Arrays.fill(result, 0, result.length, (byte) 0);
        }

        long expiresAt = parsed.relayExpiresAt;
        // An unsigned comparison with Long.MAX_VALUE accepts only values whose top bit is clear,
        // so the returned expiry is never negative.
        ProtocolCodecs.requireValid(Long.compareUnsigned(expiresAt, Long.MAX_VALUE) <= 0);

        return expiresAt;
    }

    /**
     * Closes the client only when it is AutoCloseable. Checked exceptions from close escape
     * unchecked through sneakyThrow.
     */
    @Override
    public final void close() {
        try {
            NetworkClient client = this.client;
            AutoCloseable closeable = null;

            if (client instanceof AutoCloseable) {
                closeable = (AutoCloseable) client;
            }

            if (closeable != null) {
                if (closeable instanceof AutoCloseable) {
                    closeable.close();
                } else if (closeable instanceof ExecutorService) {
                    ExecutorService service = (ExecutorService) closeable;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            boolean interrupted = false;
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else if (closeable instanceof TypedArray) {
                    ((TypedArray) closeable).recycle();
                } else {
                    Unreachable.fail();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts a server time reported for a request whose local start time was local, and stores it
     * as the new sync pair.
     */
    public final void updateServerTime(long serverTime, long local) {
        long now = ((Number) this.clock.get()).longValue();
        // The round trip measured on the clock must be non-negative and at most 12000; otherwise
        // the sample fails with NETWORK.
        ProtocolCodecs.ensure(now >= local && now - local <= 12000L, ErrorCode2.NETWORK);
        // Rejects server times that are negative as signed longs.
        ProtocolCodecs.requireValid(Long.compareUnsigned(serverTime, Long.MAX_VALUE) <= 0);

        // On a resync, the server may move forward freely but may fall at most 12000 behind the
        // estimate. For example, a sync of 10000 at local 0 read again at local 5000 gives an
        // estimate of 15000, so anything below 3000 is rejected.
        if (this.serverTimestamp >= 0L) {
            long estimate = Math.addExact(this.serverTimestamp, now - this.localTimestamp);
            ProtocolCodecs.requireValid(serverTime >= estimate - 12000L);
        }

        // Stores the moment of receipt (now), not the request start, as the local reference.
        this.serverTimestamp = serverTime;
        this.localTimestamp = now;
    }

    /**
     * Resyncs the server clock by requesting a fresh challenge; no session or keys are touched.
     */
    public final void fetchChallenge() {
        byte[] nonce = ProtocolCodecs.randomBytes(16);
        // Read before the request so that updateServerTime can bound the round trip.
        long localTime = ((Number) this.clock.get()).longValue();
        String instanceName = this.config.instanceName;

        RelayUtils.validateServiceId(instanceName);
        int length = nonce.length;

        // The nonce must be exactly 16 bytes before the request is built.
        if (length != 16) {
            ErrorReporter.requireFailed("Failed requirement.");
        } else {
            ValuePair vp0 = new ValuePair(0, Utils.createWithSize(2));
            ValuePair vp1 = new ValuePair(1, new StringValue(instanceName));
            ValuePair entry = new ValuePair(2, new CborByteString(nonce));

            // CBOR map {0: 2, 1: instance name, 2: nonce}, built in the same shape as in create.
            byte[] bytes = CborCodec.encode(Utils.buildMap(vp0, vp1, entry));

            // Challenge requests carry no auth bytes.
            HttpResponse body = this.sendRequest(RelayRoute.CHALLENGE, bytes, null);
            byte[] response = body.body;

            try {
                Map errorStatuses = GateBResponseParser.errorStatuses;
                Challenge challenge = GateBResponseParser.parseChallenge(body.status, response);
                this.updateServerTime(challenge.timestamp, localTime);

                byte[] challengeNonce = challenge.nonce;
                // Only the timestamp is needed here, so the challenge nonce is zeroed at once.
                Arrays.fill(challengeNonce, 0, challengeNonce.length, (byte) 0);
                // Checks straight away that the new sync passes currentTime's state and
                // elapsed-time checks.
                this.currentTime();
            } finally {
                Arrays.fill(response, 0, response.length, (byte) 0);
                Arrays.fill(nonce, 0, nonce.length, (byte) 0);
            }
        }
    }

    /**
     * Single path for every relay call. It checks the service state, records the request with the
     * transport, executes it and logs a timing sample per stage. The caller's payload and auth
     * arrays are copied and never modified.
     */
    public final HttpResponse sendRequest(RelayRoute endpoint, byte[] payload, byte[] authHeader) {
        // Local copies are zeroed in the finally block, so the caller's arrays stay intact.
        byte[] stableBytesBody = Arrays.copyOf(payload, payload.length);
        byte[] stableBytesAuth = null;

        if (authHeader != null) {
            stableBytesAuth = Arrays.copyOf(authHeader, authHeader.length);
        }

        long now = System.nanoTime();

        try {
            // Requires the authenticator supplier to report true before anything is recorded or
            // sent.
            ProtocolCodecs.ensure((Boolean) this.config.authenticator.get(), ErrorCode2.SERVICE_MISMATCH);
            EventToken auth = this.logger.captureSnapshot();

            try {
                // The transport gets separate copies, so zeroing the locals later does not change
                // what it received.
                this.transport.record(
                        endpoint,
                        Arrays.copyOf(stableBytesBody, stableBytesBody.length),
                        stableBytesAuth != null ? Arrays.copyOf(stableBytesAuth, stableBytesAuth.length) : null
                );
            } catch (Throwable error) {
                // Each stage logs FAILED from its own snapshot before rethrowing, so failures are
                // timed too.
                TimingRecorder.recordSample(this.logger, TableEvent.HTTP_CHECKPOINT, auth, CompletionStatus.FAILED, null, endpoint, null, null, null, 232);
                throw error;
            }

            TimingRecorder.recordSample(this.logger, TableEvent.HTTP_CHECKPOINT, auth, CompletionStatus.COMPLETE, null, endpoint, null, null, null, 232);

            EventToken httpRoute = this.logger.captureSnapshot();

            HttpResponse networkResponse;
            Integer httpStatus;
            try {
                // Checked again right before the network call, and once more after it, because the
                // service state can change in between.
                ProtocolCodecs.ensure((Boolean) this.config.authenticator.get(), ErrorCode2.SERVICE_MISMATCH);
                networkResponse = this.client.execute(endpoint, stableBytesBody, stableBytesAuth);

                // The service may have been switched while the request was in flight
                if (!(Boolean) this.config.authenticator.get()) {
                    byte[] responseBody = networkResponse.body;
                    Arrays.fill(responseBody, 0, responseBody.length, (byte) 0);
                    throw new CborException(ErrorCode2.SERVICE_MISMATCH);
                }

                httpStatus = networkResponse.status;
            } catch (Throwable error) {
                TimingRecorder.recordSample(this.logger, TableEvent.HTTP_NETWORK, httpRoute, CompletionStatus.FAILED, null, endpoint, null, null, null, 200);
                throw error;
            }

            // The status is logged only on success; the failed sample passes null.
            TimingRecorder.recordSample(this.logger, TableEvent.HTTP_NETWORK, httpRoute, CompletionStatus.COMPLETE, null, endpoint, httpStatus, null, null, 200);
            return networkResponse;

        } finally {
            // Runs on every exit, including auth and network failures, so the copies are always
            // zeroed and a timing is always added.
            Arrays.fill(stableBytesBody, 0, stableBytesBody.length, (byte) 0);
            if (stableBytesAuth != null) {
                Arrays.fill(stableBytesAuth, 0, stableBytesAuth.length, (byte) 0);
            }

            List list = this.timings;

            // Keep only the most recent 64 request timings
            synchronized (list) {
                // Check, remove and add happen under the list's own lock, which
                // Collections.synchronizedList also uses. This keeps the size at no more than 64:
                // at 64 entries the oldest (index 0) is dropped before the new one is appended.
                if (this.timings.size() >= 64) {
                    this.timings.remove(0);
                }

                Collection timings = this.timings;

                String routeName = endpoint.name();
                // Elapsed time covers the whole call, including failures, in whole milliseconds
                // rounded down.
                long elapsedMillis = (System.nanoTime() - now) / 1000000L;

                ValuePair timingEntry = new ValuePair(routeName, elapsedMillis);
                timings.add(timingEntry);
            }
        }
    }

    /**
     * Creates a new session. It syncs the clock from a challenge, generates a random 32-byte key
     * for every Direction, solves the challenge's proof of work, hands the signed-up request to
     * the callback and then sends it as CREATE. On success the returned state owns mailboxKeys.
     */
    public final SessionState4 create(SyncStep callback) {
        byte[] gateNonce = ProtocolCodecs.randomBytes(16);
        // Taken before the challenge request, to bound its round trip in updateServerTime.
        long localTime = ((Number) this.clock.get()).longValue();

        MeetingService svcName = this.config;
        String challengeDomain = svcName.instanceName;

        RelayUtils.validateServiceId(challengeDomain);
        int byteSize = gateNonce.length;

        if (byteSize != 16) {
            ErrorReporter.requireFailed("Failed requirement.");
            return null;
        } else {
            ValuePair vp0 = new ValuePair(0, Utils.createWithSize(2));
            ValuePair vp1 = new ValuePair(1, new StringValue(challengeDomain));
            ValuePair entry = new ValuePair(2, new CborByteString(gateNonce));

            byte[] payload = CborCodec.encode(Utils.buildMap(vp0, vp1, entry));

            HttpResponse body = this.sendRequest(RelayRoute.CHALLENGE, payload, null);
            byte[] response = body.body;

            Challenge challenge;
            try {
                Map errorStatuses = GateBResponseParser.errorStatuses;
                challenge = GateBResponseParser.parseChallenge(body.status, response);
            } catch (Throwable error) {
                // Zeroes the response when parsing fails; on success it is zeroed after the fields
                // are copied out.
                Arrays.fill(response, 0, response.length, (byte) 0);
                throw error;
            }

            long challengeTimestamp = challenge.timestamp;
            byte[] challengeNonce = challenge.nonce;

            Arrays.fill(response, 0, response.length, (byte) 0);
            // Syncs the clock before any key is made, so later currentTime calls work.
            this.updateServerTime(challengeTimestamp, localTime);

            Direction[] entries = Direction.values();
            int entryList = Capacity.mapCapacity(entries.length);
            // The initial capacity is never below 16.
            LinkedHashMap mailboxKeys = new LinkedHashMap(entryList < 16 ? 16 : entryList);

            for (Direction dir : entries) {
                byte[] key = ProtocolCodecs.randomBytes(32);
                mailboxKeys.put(dir, key);
            }

            byte[] sessionNonce = ProtocolCodecs.randomBytes(16);

            try {
                // A null result from the proof-of-work solver is treated as a NETWORK failure.
                CborKey res = RelayProtocol.solveProofOfWork(challengeNonce, gateNonce);
                if (res == null) {
                    throw new CborException(ErrorCode2.NETWORK);
                }

                long sessionId = res.value;
                // The solve must finish before the challenge deadline, compared as unsigned server
                // time.
                ProtocolCodecs.ensure(Long.compareUnsigned(this.currentTime(), challenge.deadline) < 0, ErrorCode2.EXPIRED);

                // The ticket expires 1,200,000 after the challenge timestamp; the same value is
                // also sent as the ticket's int field.
                long expiresAt = Math.addExact(challengeTimestamp, 1200000L);
                String serviceName = this.config.instanceName;
                int gateId = this.config.priority;

                Direction[] entries2 = Direction.values();
                ArrayList capabilities = new ArrayList(entries2.length);

                int idx = 0;
                int len = entries2.length;

                // One capability per Direction, bound to the gate nonce and that direction's key;
                // getValueOrThrow fails for any direction missing from the map.
                while (idx < len) {
                    Direction dir = entries2[idx];
                    capabilities.add(RelayProtocol.buildCapability(
                            this.config.instanceName,
                            gateNonce,
                            dir,
                            (byte[]) MapUtils.getValueOrThrow(mailboxKeys, dir)
                    ));
                    ++idx;
                }

                SessionTicket ticket = new SessionTicket(
                        sessionNonce,
                        gateNonce,
                        serviceName,
                        gateId,
                        capabilities,
                        1200000,
                        challengeNonce,
                        sessionId,
                        expiresAt
                );

                // Encoded before the callback, so the callback sees exactly the bytes that CREATE
                // sends.
                byte[] createPayload = ticket.encode();
                int mapSize = Capacity.mapCapacity(mailboxKeys.size());
                LinkedHashMap cloned = new LinkedHashMap(mapSize);

                // The callback gets copies so the originals can be wiped independently
                for (Object o : mailboxKeys.entrySet()) {
                    Map.Entry e = (Map.Entry) o;

                    Object entryKey = e.getKey();
                    byte[] copy = (byte[]) e.getValue();
                    Object entryCopy = Arrays.copyOf(copy, copy.length);

                    cloned.put(entryKey, entryCopy);
                }

                // Runs before CREATE is sent. If CREATE or parsing then fails, the callback still
                // holds its copies while the originals are wiped.
                callback.onCreated(createPayload, cloned);

                // CREATE is authenticated with the ADMIN key from the freshly generated map.
                HttpResponse createResp = this.sendRequest(RelayRoute.CREATE, ticket.encode(), (byte[]) MapUtils.getValueOrThrow(mailboxKeys, Direction.ADMIN));
                byte[] respBody = createResp.body;

                CreateResult parsed;
                try {
                    Map errorStatuses1 = GateBResponseParser.errorStatuses;
                    parsed = GateBResponseParser.parseCreate(createResp.status, respBody, ticket, this.config.sessionKey);
                } finally {
                    Arrays.fill(respBody, 0, respBody.length, (byte) 0);
                }

                // The gate nonce is copied because the original is zeroed in the finally block
                // below.
                SessionState4 state = new SessionState4(
                        Arrays.copyOf(gateNonce, gateNonce.length),
                        parsed.token,
                        mailboxKeys,
                        parsed.ttlDeadline,
                        parsed.expiry,
                        parsed.invalidAfter
                );

                return state;
            } catch (Exception error) {
                // On any Exception, every generated mailbox key is wiped before rethrowing, so a
                // failed creation leaves no usable keys here.
                Iterator iterator = mailboxKeys.values().iterator();

                while (iterator.hasNext()) {
                    byte[] key = (byte[]) iterator.next();
                    ByteArrays.wipe(key);
                }

                throw error;
            } finally {
                // Runs on both success and failure; the state holds its own copy of the gate
                // nonce, so it is unaffected.
                Arrays.fill(challengeNonce, 0, challengeNonce.length, (byte) 0);
                Arrays.fill(sessionNonce, 0, sessionNonce.length, (byte) 0);
                Arrays.fill(gateNonce, 0, gateNonce.length, (byte) 0);
            }
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets call sites write throw sneakyThrow(x) as a statement
        // that ends the path. Because T is erased, the cast does nothing at runtime and the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }
}
