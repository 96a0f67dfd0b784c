/*
 * Fields mean different things depending on which constructor ran, so each method belongs to one
 * mode. For proof of work, the constructor lays out the label and the CBOR prefix with room for a
 * nonce. hasLeadingZeroBits then calls hashNonce, which writes the nonce head into that room and
 * hashes the prefix with SHA-256 into scratch, and the check reads that hash and wipes it. For
 * relaying, awaitSolution claims the single client slot in current under the scratch lock,
 * delivers within a five-second deadline, and frees the slot, while close can take and close that
 * client at any time.
 */
package unnamed;

import android.os.SystemClock;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Works in one of two modes. In mode 0 it is a proof-of-work hasher that keeps a prebuilt input
 * buffer (label followed by the CBOR-encoded ticket, session id and nonce) and only rewrites the
 * nonce for each attempt. In mode 1 it forwards notification hints through a short-lived relay
 * client.
 */
public final class PowHasher implements AutoCloseable {
    /**
     * In proof-of-work mode this makes close run once and stops further checks; in relay mode it
     * is set under the lock and stops new clients.
     */
    public boolean closed;
    public final int mode;
    // mode 0: hash input buffer; mode 1: relay transport
    public final Object buffer;
    // mode 0: offset of the nonce in the buffer; mode 1: expected hint sequence
    public final int count;
    // mode 0: hash output; mode 1: lock object
    public final Object scratch;
    // mode 0: SHA-256 digest; mode 1: relay client in use
    public Object current;

    public PowHasher(byte[] ticket, byte[] sessionId) {
        try {
            mode = 0;
            int length = ticket.length;
            // Accepts 1 to 256 ticket bytes, so lengths 0 and 257 are rejected.
            if (1 > length || length >= 257) {
                ErrorReporter.invalidArgument("ticket must be 1..256 bytes");
                throw null;
            }
            if (sessionId.length != 16) {
                ErrorReporter.invalidArgument("sessionId must be 16 bytes");
                throw null;
            }
            CborBytes ticketItem = new CborBytes(ticket);
            byte[] ticketBytes = ticketItem.bytes;
            CborBytes sessionItem = new CborBytes(sessionId);
            byte[] sessionBytes = sessionItem.bytes;
            byte[] encodedInput;
            try {
                // A CBOR unsigned zero encodes as the single byte 0 and is the last array element,
                // so the encoding ends in that byte.
                CborItem[] items = {ticketItem, sessionItem, new CborUnsigned(0L)};
                byte[] encoded = CborEncoder.encode(new CborArray(items));
                try {
                    // The trailing zero is the nonce placeholder; it is rewritten for each attempt.
                    if (ByteArrays.last(encoded) != 0) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // Keeps every byte except the zero nonce, so any nonce can later be appended
                    // in its own encoded form.
                    encodedInput = Arrays.copyOf(encoded, encoded.length - 1);
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
            } finally {
                // The byte arrays held by both CBOR items are wiped once the prefix is encoded,
                // even when encoding fails.
                ByteArrays.wipe(ticketBytes);
                ByteArrays.wipe(sessionBytes);
            }
            int nonceOffset;
            byte[] data;
            try {
                byte[] label = RelayProtocol.POW_LABEL;
                nonceOffset = label.length + encodedInput.length;
                // Nine spare bytes fit the longest CBOR unsigned head: one initial byte plus eight
                // payload bytes.
                data = new byte[nonceOffset + 9];
                ByteArrays.copyInto(0, 14, label, data);
                ByteArrays.copyInto(label.length, 12, encodedInput, data);
            } finally {
                Arrays.fill(encodedInput, 0, encodedInput.length, (byte) 0);
            }
            buffer = data;
            count = nonceOffset;
            // MessageDigest.getInstance declares a checked exception, which the outer catch
            // rethrows unchanged through sneakyThrow. The 32-byte scratch matches the SHA-256
            // output length.
            current = MessageDigest.getInstance("SHA-256");
            scratch = new byte[32];
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * True only while sendCall returns true and the elapsed-realtime clock, in milliseconds, is
     * still before the deadline; sendCall is invoked on every check.
     */
    public static final boolean stillValid(Task sendCall, long deadline) {
        return (Boolean) sendCall.invoke() && SystemClock.elapsedRealtime() < deadline;
    }

    @Override
    public final void close() {
        // Proof-of-work mode resets the digest and wipes the buffer and hash only on the first
        // call. Relay mode marks the object closed and takes the client out under the lock, then
        // closes it outside the lock.
        switch (mode) {
            case 0:
                {
                    byte[] hash = (byte[]) scratch;
                    byte[] data = (byte[]) buffer;
                    if (!closed) {
                        closed = true;
                        try {
                            ((MessageDigest) current).reset();
                        } finally {
                            ByteArrays.wipe(data);
                            ByteArrays.wipe(hash);
                        }
                    }
                    return;
                }
            default:
                {
                    DraraNexRelayClient client;
                    synchronized (scratch) {
                        closed = true;
                        client = (DraraNexRelayClient) current;
                        current = null;
                    }
                    if (client != null) {
                        client.close();
                    }
                    return;
                }
        }
    }

    /**
     * Writes the nonce as a CBOR unsigned integer head at the nonce offset and hashes everything
     * up to its end into scratch. Only those bytes are hashed, so bytes left over from a longer
     * earlier nonce do not count.
     */
    public void hashNonce(long nonce) {
        try {
            byte[] hash = (byte[]) scratch;
            MessageDigest digest = (MessageDigest) current;
            byte[] data = (byte[]) buffer;
            int compareUnsigned = Long.compareUnsigned(nonce, 23L);
            int nonceOffset = count;
            int length = 1;
            // CBOR unsigned integer head: small values inline, otherwise 1, 2, 4 or 8 payload bytes.
            if (compareUnsigned <= 0) {
                data[nonceOffset] = (byte) (int) nonce;
            } else {
                int payloadSize;
                if (Long.compareUnsigned(nonce, 255L) <= 0) {
                    payloadSize = 1;
                } else if (Long.compareUnsigned(nonce, 65535L) <= 0) {
                    payloadSize = 2;
                } else if (Long.compareUnsigned(nonce, 4294967295L) <= 0) {
                    payloadSize = 4;
                } else {
                    payloadSize = 8;
                }
                data[nonceOffset] =
                        (byte) (payloadSize != 1 ? payloadSize != 2 ? payloadSize != 4 ? 27 : 26 : 25 : 24);
                for (int i = 0; i < payloadSize; i++) {
                    // Payload bytes are big-endian: i = 0 takes the highest byte of the payload
                    // width.
                    data[nonceOffset + i + 1] = (byte) (int) (nonce >>> (payloadSize - i - 1) * 8);
                }
                length = 1 + payloadSize;
            }
            digest.reset();
            digest.update(data, 0, nonceOffset + length);
            // The digest must fill all 32 bytes of scratch; any other count is a failed check.
            if (digest.digest(hash, 0, hash.length) == hash.length) {
                return;
            }
            StateChecks.fail("Check failed.");
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Requires an open hasher and powBits from 0 to 256. For powBits 12, hash[0] must be zero and
     * so must the top four bits of hash[1].
     */
    public boolean hasLeadingZeroBits(int powBits, long nonce) {
        byte[] hash = (byte[]) scratch;
        boolean isClosed = closed;
        boolean result = false;
        if (!isClosed) {
            if (powBits >= 0 && powBits < 257) {
                try {
                    hashNonce(nonce);
                    if (powBits < 0 || powBits > hash.length * 8) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    int fullBytes = powBits / 8;
                    int remainingBits = powBits % 8;
                    for (int i = 0; i < fullBytes; i++) {
                        if (hash[i] != 0) {
                            return result;
                        }
                    }
                    // When powBits is a multiple of eight the remaining-bits test short-circuits,
                    // so powBits 256 never reads hash[32].
                    if (remainingBits == 0 || (hash[fullBytes] & (255 << (8 - remainingBits)) & 0xff) == 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // The hash is wiped after every check, whether it passes, fails or throws, so
                    // scratch holds no result afterwards.
                    ByteArrays.wipe(hash);
                }
            }
            ErrorReporter.invalidArgument("Failed requirement.");
            return false;
        }
        StateChecks.fail("PoW hasher is closed");
        return false;
    }

    @Override
    public String toString() {
        switch (mode) {
            case 0:
                return "GateBV2PowHasher(REDACTED)";
            default:
                return super.toString();
        }
    }

    /**
     * Forwards a matching notification hint through a relay client that lives at most five
     * seconds; failures are dropped and the client is always released.
     */
    public void awaitSolution(RecoveryNotificationHint hint, Task sendCall) {
        try {
            // Acts only on a hint whose sequence equals this instance's sequence, and only while
            // sendCall returns true. One deadline five seconds ahead bounds both waits below.
            if (hint.sequence == count && (Boolean) sendCall.invoke()) {
                long deadline = SystemClock.elapsedRealtime() + 5000L;
                DraraNexRelayClient client;
                synchronized (scratch) {
                    // The lock keeps at most one client in current. A closed object, a client
                    // already in use or a failed validity check ends the method without
                    // delivering.
                    if (!closed && current == null && stillValid(sendCall, deadline)) {
                        client = new DraraNexRelayClient(
                                (RelaySession2) buffer, new DeadlineGuard(sendCall, deadline, 1));
                        current = client;
                    } else {
                        return;
                    }
                }
                byte[] source = hint.payload;
                // Decodes a copy of the payload; the copy is zero-filled in the finally block, and
                // the hint's own array is left untouched.
                byte[] payload = Arrays.copyOf(source, source.length);
                try {
                    RelayNotifySignal signal = Decoder.decode(payload);
                    try {
                        int sequence = count;
                        DeadlineGuard guard = new DeadlineGuard(sendCall, deadline, 0);
                        ClientBinding binding = new ClientBinding(client, 3);
                        TaskFactory factory = new TaskFactory(22);
                        CompletableFuture future;
                        // A sequence outside 1 to 65535, or a TaskScheduler2 that refuses the
                        // client, yields a future from FailedFutures.of with the CONFIG or
                        // CAPACITY code instead of an open.
                        if (1 <= sequence && sequence < 65536) {
                            RelayNotifyClient notifyClient =
                                    new RelayNotifyClient(sequence, guard, factory, false, binding, 64);
                            if (!TaskScheduler2.INSTANCE.tryAdd(notifyClient)) {
                                future = FailedFutures.of(ConnectionErrorCode.CAPACITY);
                            } else {
                                future = notifyClient.open(client);
                            }
                        } else {
                            future = FailedFutures.of(ConnectionErrorCode.CONFIG);
                        }
                        try {
                            long remaining = deadline - SystemClock.elapsedRealtime();
                            // Each wait uses the time left before the shared deadline. A deadline
                            // already passed throws TimeoutException, which the Exception catch
                            // below drops.
                            if (remaining <= 0L) {
                                throw new TimeoutException();
                            }
                            TimeUnit unit = TimeUnit.MILLISECONDS;
                            // The opened result is closed on both paths; on failure the pending
                            // throwable is passed to closeFinally.
                            AutoCloseable closeable = (AutoCloseable) future.get(remaining, unit);
                            try {
                                RelayNotifyClient opened = (RelayNotifyClient) closeable;
                                if (stillValid(sendCall, deadline)) {
                                    CompletableFuture submitted =
                                            opened.submitRequest(null, null, new SyncStep(27, signal));
                                    long left = deadline - SystemClock.elapsedRealtime();
                                    if (left <= 0L) {
                                        throw new TimeoutException();
                                    }
                                    submitted.get(left, unit);
                                    stillValid(sendCall, deadline);
                                }
                            } catch (Throwable e) {
                                Objects2.closeFinally(closeable, e);
                                throw e;
                            }
                            Objects2.closeFinally(closeable, null);
                        } finally {
                            // Cancelling a CompletableFuture has no effect once it has completed,
                            // so this only ends an open that is still pending.
                            future.cancel(false);
                        }
                    } catch (Throwable e) {
                        Objects2.closeFinally(signal, e);
                        throw e;
                    }
                    Objects2.closeFinally(signal, null);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, which is cleared when get throws
                    // InterruptedException.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // A failed delivery is dropped; the client is released below.
                } finally {
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                    client.close();
                    // Clears the slot only if it still holds this client, since close may already
                    // have taken it.
                    synchronized (scratch) {
                        if (current == client) {
                            current = null;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The sequence must be 1 to 65535; scratch becomes a private lock object shared by close and
     * awaitSolution.
     */
    public PowHasher(RelaySession2 relay, int sequence) {
        mode = 1;
        buffer = relay;
        count = sequence;
        scratch = new Object();
        if (1 > sequence || sequence >= 65536) {
            ErrorReporter.invalidArgument("Failed requirement.");
            throw null;
        }
    }

    /**
     * The unchecked cast is erased, so any Throwable, checked or not, is rethrown as is. The
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
