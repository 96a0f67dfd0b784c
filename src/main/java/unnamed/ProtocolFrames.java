/*
 * Builds and checks fixed 512-byte protocol frames and solves a proof-of-work challenge. Every
 * outgoing frame starts as random bytes with the tag copied in, and fields are then written at
 * fixed offsets. Every parser runs checkTag first, and any mismatch ends in
 * RelayProtocol2.failWith with a ConnectionErrorCode. parseFrame yields the ActiveSession that
 * solvePow searches on the calling thread and that solveAsync splits across two BatchWorkers on a
 * BoundedExecutor. computeMac zeroes its secret intermediates on both the success and the failure
 * path.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ProtocolFrames {
    public static final ProtocolFrames INSTANCE = new ProtocolFrames();
    /**
     * A single shared generator fills every new frame, so the bytes around the written fields are
     * unpredictable.
     */
    public static final SecureRandom RANDOM = new SecureRandom();
    public static final byte[] EMPTY_HASH;
    public static final byte[] EMPTY_BYTES;

    static {
        Charset charset = Charsets.UTF_8;
        byte[] bytes = "".getBytes(charset);
        bytes.getClass();
        // Arrays.copyOf truncates or zero-pads to exactly 32 bytes, the length of the field that
        // parseFrame compares it with.
        EMPTY_HASH = Arrays.copyOf(bytes, 32);
        byte[] bytes2 = "".getBytes(charset);
        bytes2.getClass();
        EMPTY_BYTES = bytes2;
    }

    public static void verifyType(int type, byte[] frame) {
        frame.getClass();
        checkTag("", frame);
        // frame[8] is a signed byte, so a type above 127 can never match here.
        if (frame[8] != type) {
            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
        }
    }

    public static byte[] buildFrame(int type, byte[] payload) {
        payload.getClass();
        if (payload.length != 32) {
            ErrorReporter.invalidArgument("Failed requirement.");
            return null;
        }
        byte[] newRandomFrame = newRandomFrame("");
        // ByteBuffer writes big-endian, so the type fills bytes 8 and 9, where parseReply and
        // parseHandshake read it back.
        ByteBuffer.wrap(newRandomFrame).putShort(8, (short) type);
        ByteArrays.copyInto(10, 12, payload, newRandomFrame);
        return newRandomFrame;
    }

    public static ActiveSession parseFrame(int type, byte[] frame) {
        checkTag("", frame);
        ByteBuffer wrap = ByteBuffer.wrap(frame);
        // Difficulty is the unsigned byte 8, and the time limit is the unsigned 32-bit int at 9 to
        // 12. Masking with 4294967295L stops a value with its high bit set from turning negative,
        // so such a value fails the range check instead.
        int difficulty = frame[8] & 255;
        boolean invalid = true;
        long timeLimit = 4294967295L & wrap.getInt(8 + 1);
        // The accepted ranges are difficulty 1 to 18 and time limit 1 to 30000. Difficulty 18 with
        // limit 30000 passes; 19 or 30001 fails.
        if (1 <= difficulty && difficulty < 19) {
            if (1 <= timeLimit && timeLimit < 30001) {
                invalid = false;
            }
        }
        // Also requires the unsigned short at 61 to equal type and the 32 bytes from 29 to 61 to
        // equal EMPTY_HASH. MessageDigest.isEqual does that comparison.
        if (invalid || (wrap.getShort(8 + 53) & 65535) != type || !MessageDigest.isEqual(ByteArrays.copyOfRange(frame, 12 + 17, 12 + 49), EMPTY_HASH)) {
            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
        }
        // The session keeps bytes 29 to 125, which include the checked 32-byte field, and the 16
        // bytes from 13 to 29.
        return new ActiveSession(difficulty, timeLimit, ByteArrays.copyOfRange(frame, 12 + 17, 12 + 113), ByteArrays.copyOfRange(frame, 13, 29));
    }

    /**
     * Reads the relay's reply in a pairing exchange of this session generation: a request to
     * derive key material, a watch challenge (nonce and secret) or the completion.
     */
    public static Action2 parseReply(int type, byte[] frame) {
        // The type at 8 as buildFrame writes it, a kind
        // byte at 10 (1 derive, 2 challenge, 3 complete), then the challenge's two 32-byte values.
        checkTag("", frame);
        if ((ByteBuffer.wrap(frame).getShort(8) & 65535) == type) {
            switch (frame[10]) {
                case 1:
                    return DeriveAction.INSTANCE;
                case 2:
                    return new WatchChallenge(ByteArrays.copyOfRange(frame, 11, 43), ByteArrays.copyOfRange(frame, 43, 75));
                case 3:
                    return CompleteAction.INSTANCE;
                default:
                    break;
            }
        }
        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
        throw null;
    }

    public static byte[] newRandomFrame(String tag) {
        // Always 512 bytes, the only length checkTag accepts, so every built frame passes the size
        // test on the receiving side.
        byte[] frame = new byte[512];
        RANDOM.nextBytes(frame);
        byte[] bytes = tag.getBytes(Charsets.UTF_8);
        bytes.getClass();
        ByteArrays.copyInto(0, 14, bytes, frame);
        return frame;
    }

    public static WipeableKeyPair parseHandshake(int type, byte[] frame) {
        checkTag("", frame);
        if ((ByteBuffer.wrap(frame).getShort(8) & 65535) == type) {
            // The two 32-byte values from 10 to 42 and from 42 to 74 form the WipeableKeyPair
            // whose key and iv computeMac later mixes in.
            return new WipeableKeyPair(ByteArrays.copyOfRange(frame, 10, 42), ByteArrays.copyOfRange(frame, 42, 74));
        }
        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
        throw null;
    }

    public static byte[] computeMac(int type, byte[] context, byte[] secret, byte[] message, WipeableKeyPair wipeableKeyPair) {
        wipeableKeyPair.getClass();
        byte[] key = wipeableKeyPair.key;
        byte[] iv = wipeableKeyPair.iv;
        byte[][] parts = {context, secret, message, key, iv};
        List partList = Lists.listOf(parts);
        // All five inputs, including the pair's key and iv, must be exactly 32 bytes.
        if (!partList.isEmpty()) {
            Iterator it = partList.iterator();
            while (it.hasNext()) {
                if (((byte[]) it.next()).length != 32) {
                    ErrorReporter.invalidArgument("Failed requirement.");
                    return null;
                }
            }
        }
        // The HMAC key is the SHA-256 of secret, not secret itself. It is zeroed once the MAC is
        // done, or in the outer catch on any failure.
        byte[] macKey = RelayProtocol2.sha256(secret);
        try {
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(new SecretKeySpec(macKey, "HmacSHA256"));
            byte[] bytes = "".getBytes(Charsets.UTF_8);
            bytes.getClass();
            instance.update(bytes);
            // The update order is fixed: tag bytes, the 2-byte big-endian type, context, key, iv,
            // then message through doFinal. Changing the order changes every MAC.
            instance.update(ByteBuffer.allocate(2).putShort((short) type).array());
            instance.update(context);
            instance.update(key);
            instance.update(iv);
            byte[] doFinal = instance.doFinal(message);
            Arrays.fill(macKey, 0, macKey.length, (byte) 0);
            try {
                byte[] newRandomFrame = newRandomFrame("");
                doFinal.getClass();
                // The 32-byte MAC is placed into a fresh random frame, and the local result is
                // zeroed whether the copy succeeds or throws.
                ByteArrays.copyInto(8, 12, doFinal, newRandomFrame);
                Arrays.fill(doFinal, 0, doFinal.length, (byte) 0);
                return newRandomFrame;
            } catch (Throwable th) {
                doFinal.getClass();
                Arrays.fill(doFinal, 0, doFinal.length, (byte) 0);
                throw th;
            }
        } catch (Throwable th2) {
            Arrays.fill(macKey, 0, macKey.length, (byte) 0);
            throw rethrow(th2);
        }
    }

    public static void checkTag(String tag, byte[] frame) {
        // Any frame that is not exactly 512 bytes fails before the prefix is looked at. The first
        // 8 bytes are then compared with the tag's UTF-8 bytes, so a tag whose encoding is not 8
        // bytes long can never match.
        if (frame.length == 512) {
            byte[] prefix = ByteArrays.copyOfRange(frame, 0, 8);
            byte[] bytes = tag.getBytes(Charsets.UTF_8);
            bytes.getClass();
            if (MessageDigest.isEqual(prefix, bytes)) {
                return;
            }
        }
        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
        throw null;
    }

    /** Same check as checkTag: a 512-byte frame that starts with the 8-byte tag. */
    public static void requirePrefix(String tag, byte[] frame) {
        checkTag(tag, frame);
    }

    public static void checkTimeout(long timeoutMillis, Task isActive, Task clock, long startTime) {
        // An inactive session or an interrupted thread counts as REVOKED, and this is checked
        // before the clock.
        if (!((Boolean) isActive.invoke()).booleanValue() || Thread.currentThread().isInterrupted()) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
        long longValue = ((Number) clock.invoke()).longValue() - startTime;
        // Elapsed time is compared with timeoutMillis * 1000000, so the clock must tick a million
        // times per timeout unit; for example, 30000 allows up to 29,999,999,999. A negative
        // elapsed value, meaning the clock went back, also fails as TIMEOUT.
        if (longValue < 0 || longValue >= timeoutMillis * 1000000) {
            RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
            throw null;
        }
    }

    public static byte[] encodeCounter(long counter) {
        // The counter must lie in 0 to 2^53 - 1, so 9007199254740991 is the largest accepted. It
        // is written big-endian at bytes 8 to 15.
        if (0 > counter || counter >= 9007199254740992L) {
            ErrorReporter.invalidArgument("Failed requirement.");
            return null;
        }
        byte[] newRandomFrame = newRandomFrame("");
        ByteBuffer.wrap(newRandomFrame).putLong(8, counter);
        return newRandomFrame;
    }

    public static byte[] buildHello(int version, byte[] first, byte[] second, byte[] third) {
        boolean valid = false;
        if (1 <= version && version < 3) {
            valid = true;
        }
        if (!valid) {
            ErrorReporter.invalidArgument("Failed requirement.");
            return null;
        }
        byte[][] parts = {first, second, third};
        List partList = Lists.listOf(parts);
        if (!partList.isEmpty()) {
            Iterator it = partList.iterator();
            while (it.hasNext()) {
                if (((byte[]) it.next()).length != 32) {
                    ErrorReporter.invalidArgument("Failed requirement.");
                    return null;
                }
            }
        }
        byte[] newRandomFrame = newRandomFrame("");
        // The version takes byte 8, and the three parts follow at 9, 41 and 73, each one 32-byte
        // width apart.
        newRandomFrame[8] = (byte) version;
        ByteArrays.copyInto(9, 12, first, newRandomFrame);
        ByteArrays.copyInto(41, 12, second, newRandomFrame);
        ByteArrays.copyInto(73, 12, third, newRandomFrame);
        return newRandomFrame;
    }

    public static long solvePow(ActiveSession activeSession, Task isActive) {
        ElapsedClock clock = ElapsedClock.INSTANCE;
        activeSession.getClass();
        long startTime = ((Number) clock.invoke()).longValue();
        byte[] challenge = activeSession.challenge;
        byte[] salt = activeSession.salt;
        Sha256Hasher sha256Hasher = new Sha256Hasher(challenge, salt);
        Closeable2 closeable2 = new Closeable2(sha256Hasher);
        RelayPowSearch relayPowSearch;
        // If constructing RelayPowSearch throws, only the hasher exists yet, so it is closed here.
        // From then on, closeFinally on the backend runs on every exit: found, exhausted or
        // thrown.
        try {
            relayPowSearch = new RelayPowSearch(challenge, salt);
        } catch (Throwable th) {
            sha256Hasher.close();
            throw th;
        }
        RelayPowBackend relayPowBackend = new RelayPowBackend(closeable2, relayPowSearch);
        long end;
        // Search the nonce space in batches of 1024
        for (long start = 0; start < 8000000; start = end) {
            long found;
            try {
                // 8,000,000 nonces in batches of 1024 take 7813 calls; the last covers only 512
                // nonces, 7,999,488 to 7,999,999.
                end = Math.min(start + 1024, 8000000L);
                // Each batch gets a fresh SwitchTask over the session, isActive, clock and start
                // time. A negative result means the batch held no solution, and the loop moves on.
                found = relayPowBackend.search(start, end, activeSession.difficulty, new SwitchTask(activeSession, isActive, clock, startTime, 14));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    Objects2.closeFinally(relayPowBackend, th);
                }
            }
            if (found >= 0) {
                Objects2.closeFinally(relayPowBackend, null);
                return found;
            }
        }
        Objects2.closeFinally(relayPowBackend, null);
        RelayProtocol2.failWith(ConnectionErrorCode.POW_LIMIT);
        throw null;
    }

    public static CompletableFuture solveAsync(ActiveSession activeSession, ReflectiveAction reflectiveAction, BoundedExecutor boundedExecutor, CompletableFuture stopSignal) {
        try {
            WorkerElapsedClock clock = WorkerElapsedClock.INSTANCE;
            byte[] salt = activeSession.salt;
            byte[] challenge = activeSession.challenge;
            boundedExecutor.getClass();
            CompletableFuture result = new CompletableFuture();
            int difficulty = activeSession.difficulty;
            long timeLimit = activeSession.timeLimit;
            AtomicLong atomicLong = new AtomicLong(0);
            AtomicLong atomicLong2 = new AtomicLong(Long.MIN_VALUE);
            AtomicInteger atomicInteger = new AtomicInteger();
            AtomicInteger atomicInteger2 = new AtomicInteger(2);
            // Both workers share these atomics, the result future, the executor and stopSignal.
            // They differ only in their last flag, and each gets its own backend over the same
            // challenge and salt.
            BatchWorker batchWorker = new BatchWorker(atomicInteger2, stopSignal, atomicInteger, atomicLong2, clock, result, boundedExecutor, atomicLong, difficulty, timeLimit, reflectiveAction, new RelayPowBackend(new Closeable2(new Sha256Hasher(challenge, salt)), new RelayPowSearch(challenge, salt)), false);
            BatchWorker batchWorker2;
            try {
                batchWorker2 = new BatchWorker(atomicInteger2, stopSignal, atomicInteger, atomicLong2, clock, result, boundedExecutor, atomicLong, difficulty, timeLimit, reflectiveAction, new RelayPowBackend(new Closeable2(new Sha256Hasher(challenge, salt)), new RelayPowSearch(challenge, salt)), true);
            } catch (Throwable th) {
                // Release the first worker's backend before propagating the failure
                boolean interrupted = false;
                RelayPowBackend backend = batchWorker.backend;
                // A backend that is not AutoCloseable but is an ExecutorService other than the
                // common pool is shut down and awaited. An interrupt during the wait forces
                // shutdownNow once, and the interrupt is set on the thread again afterwards.
                if (!(backend instanceof AutoCloseable)) {
                    if (!((Object) backend instanceof ExecutorService)) {
                        ThrowHelpers.throwUnsupported();
                        return null;
                    }
                    ExecutorService service = (ExecutorService) (Object) backend;
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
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
                    backend.close();
                }
                // stopSignal is completed before rethrowing, so anything waiting on it is released
                // even though no worker ran.
                stopSignal.complete(Unit.INSTANCE);
                throw th;
            }
            StepDispatcher stepDispatcher = new StepDispatcher(batchWorker, batchWorker2, 28);
            // The StepDispatcher over both workers runs when result completes, however it
            // completes.
            result.whenComplete(new SwitchBiConsumer(stepDispatcher, 6));
            try {
                boundedExecutor.execute(batchWorker);
            } catch (RejectedExecutionException e) {
                // If the first worker is refused, result fails with the rejection and the second
                // worker is never submitted.
                result.completeExceptionally(e);
                return result;
            }
            try {
                boundedExecutor.execute(batchWorker2);
                return result;
            } catch (RejectedExecutionException e2) {
                // A rejected second worker is not an error. If it has not started, its flag is
                // claimed so it cannot start later, releaseWorker is called for it, and result is
                // still returned.
                if (batchWorker2.started.compareAndSet(false, true)) {
                    batchWorker2.releaseWorker();
                }
                return result;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the unchecked cast lets checked
        // exceptions through. The declared return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
