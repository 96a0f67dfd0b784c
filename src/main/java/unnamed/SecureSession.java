/*
 * Runs a pinned, mutually authenticated channel between two identities. Raw network bytes enter
 * through receiveInput, which rebuilds records and hands them to a TLS transport. The plaintext
 * that transport produces is cut by receiveBytes into length-prefixed frames padded to 1024-byte
 * blocks, and handleFrame checks each one. After the handshake, onHandshakeComplete exports a
 * 32-byte channel binding and enters BINDING; each side then sends a binding hello and
 * acknowledges the peer's, and only when both have arrived does the state become READY so
 * sendMessage and pollMessage can carry application data. Most synchronized entry points call
 * checkTimeouts before and after their work, and on any error they mark the session FAILED and
 * wipe keys and buffers.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import org.bouncycastle.tls.ProtocolName;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.TlsSecret;

public final class SecureSession implements AutoCloseable {
    /**
     * Application protocol names; onHandshakeComplete accepts the live one, and the control-notify
     * one only when allowNotify is set.
     */
    public static final ProtocolName LIVE_PROTOCOL = ProtocolName.asUtf8Encoding("draranex-live/1");
    public static final ProtocolName CONTROL_NOTIFY_PROTOCOL = ProtocolName.asUtf8Encoding("draranex-control-notify/2");
    public final byte[] localKey;
    public final byte[] pinnedPeerKey;
    public final byte[] expectedPeerId;
    /**
     * True when the local person id sorts before the peer's; it decides which handshaker this side
     * starts, the argument order for the session binding and the role byte of binding messages.
     */
    public final boolean isLowerPeer;
    /**
     * Derived once with the lower peer's identity first, so both ends get the same value; it is
     * the exporter context and the middle part of every binding message.
     */
    public final byte[] sessionBinding;
    public final Supplier clock;
    /**
     * SHA-256 of the exported keying material, set in onHandshakeComplete and zeroed by wipe.
     */
    public byte[] channelBinding;
    public boolean notifyActive;
    public ConnectionState3 state;
    public boolean peerHelloSeen;
    public boolean peerAckSeen;
    public boolean bindingSent;
    public final boolean allowNotify;
    public long sendSeq;
    public long recvSeq;
    /**
     * Record bytes accepted before READY, capped at 0x20000 in receiveInput.
     */
    public int inputTotal;
    /**
     * Clock reading when a partly received record (inputStart) or frame (frameStart) began; null
     * when nothing is partial, which checkTimeouts treats as nothing to time out.
     */
    public Long inputStart;
    public Long frameStart;
    public int recordFill;
    /**
     * recordLength is 5 while only the record header is awaited, then header plus body length.
     */
    public int recordLength;
    public int headerFill;
    public final long startNanos;
    public long lastNanos;
    public boolean peerVerified;
    public boolean fallbackAllowed;
    public IdentityKeyPair localCredentials;
    public byte[] frameBuffer;
    public int frameFill;
    /**
     * Received application messages waiting for pollMessage, limited to 8 entries and, through
     * queuedBytes, to 0x100000 payload bytes.
     */
    public final ArrayDeque inbox;
    public int queuedBytes;
    public Connection transport;
    /**
     * Sized for the 5-byte record header plus the largest accepted body: 5 + 0x4100 = 16645.
     */
    public final byte[] recordBuffer;
    public final byte[] headerBuffer;
    public boolean closeSent;
    public boolean remoteClosed;

    public final CryptoSource randomSource;

    /**
     * Bit 0x10 of flags forces allowNotify off and bit 8 replaces the given clock with
     * NanoTimeSource3.INSTANCE; the handshake starts inside the constructor, so construction fails
     * with a ProtocolException if it cannot begin.
     */
    public SecureSession(IdentityKeyPair localCredentials, IdentityRecord peer, BindingDeriver bindingDeriver, Supplier clockSupplier, boolean allowNotify, int flags) {
        boolean isLowerPeer;
        byte[] sessionBinding;
        Supplier clockSupplier2;
        if ((flags & 0x10) != 0) {
            allowNotify = false;
        }
        if ((flags & 8) != 0) {
            clockSupplier2 = NanoTimeSource3.INSTANCE;
        } else {
            clockSupplier2 = clockSupplier;
        }
        // getClass() raises NullPointerException for a null argument before any field is set.
        localCredentials.getClass();
        peer.getClass();
        this.clock = clockSupplier2;
        this.allowNotify = allowNotify;
        this.localCredentials = localCredentials;
        IdentityRecord identity = localCredentials.identity;
        ByteBlock signingPublicKey = identity.signingPublicKey;
        HexDigest personId = identity.personId;
        this.localKey = signingPublicKey.getBytes();
        this.pinnedPeerKey = peer.signingPublicKey.getBytes();
        this.expectedPeerId = peer.getPersonId().getBytes();
        // Ordering by person id gives the two ends opposite roles that they agree on without
        // exchanging anything; equal ids are rejected below.
        if (personId.value.compareTo(peer.personId.value) < 0) {
            isLowerPeer = true;
        } else {
            isLowerPeer = false;
        }
        this.isLowerPeer = isLowerPeer;
        if (isLowerPeer) {
            sessionBinding = bindingDeriver.derive(identity, peer);
        } else {
            sessionBinding = bindingDeriver.derive(peer, identity);
        }
        this.sessionBinding = sessionBinding;
        CryptoSource cryptoSource = new CryptoSource();
        cryptoSource.random = new SecureRandom();
        this.randomSource = cryptoSource;
        this.state = ConnectionState3.HANDSHAKING;
        long longValue = ((Number) this.clock.get()).longValue();
        this.startNanos = longValue;
        this.lastNanos = longValue;
        this.recordBuffer = new byte[16645];
        this.recordLength = 5;
        this.headerBuffer = new byte[4];
        this.inbox = new ArrayDeque();
        // A session with one's own identity is refused: ErrorReporter.report is followed by throw
        // null, which raises NullPointerException.
        if (!personId.equals(peer.personId)) {
            try {
                checkTimeouts();
                // The lower peer starts ClientHandshaker13 and the other peer ClientHandshaker12,
                // each with a listener bound to this session.
                if (isLowerPeer) {
                    ClientHandshaker13 clientHandshaker13 = new ClientHandshaker13();
                    clientHandshaker13.keyShare = null;
                    clientHandshaker13.pskBinder = null;
                    clientHandshaker13.certificateRequest = null;
                    clientHandshaker13.serverCertificate = null;
                    clientHandshaker13.clientCertificate = null;
                    clientHandshaker13.sessionTicket = null;
                    clientHandshaker13.earlyData = null;
                    clientHandshaker13.cookie = null;
                    this.transport = clientHandshaker13;
                    clientHandshaker13.start(new Tls13Listener(this));
                } else {
                    ClientHandshaker12 clientHandshaker12 = new ClientHandshaker12();
                    clientHandshaker12.keyExchange = null;
                    clientHandshaker12.serverHello = null;
                    clientHandshaker12.certificateState = null;
                    clientHandshaker12.finishedState = null;
                    clientHandshaker12.sessionKeys = null;
                    this.transport = clientHandshaker12;
                    clientHandshaker12.start(new Tls12Listener(this));
                }
                // If the session is already CLOSED here, checkTimeouts would throw, so the second
                // check is skipped.
                if (this.state != ConnectionState3.CLOSED) {
                    checkTimeouts();
                }
            } catch (Exception e) {
                this.state = ConnectionState3.FAILED;
                wipe();
                if (e instanceof ProtocolException) {
                    throw (ProtocolException) e;
                }
                AlertCode alertCode = AlertCode.TLS;
                throw new ProtocolException(alertCode);
            }
        } else {
            ErrorReporter.report("Distinct pinned peers required");
            throw null;
        }
    }

    /**
     * Builds the local authentication data: a type-2 event with the parameter bytes and one
     * certificate entry wrapping this.localKey (the field, not the parameter of the same name),
     * plus the clamped Ed25519 key and the ED25519 algorithm.
     */
    public final HandshakeResult createHandshake(HandshakeState handshakeState, byte[] localKey) throws TlsAlertException {
        Event unwrap = new Event((short) 2, localKey, new org.bouncycastle.tls.CertificateEntry[]{
                new org.bouncycastle.tls.CertificateEntry(this.randomSource.wrapKey((short) 2, this.localKey), null)});
        // localCredentials is null after onHandshakeComplete or wipe; in that case nothing is
        // built and null is returned.
        IdentityKeyPair kp = this.localCredentials;
        if (kp != null) {
            byte[] privateKey = kp.ed25519Der.getBytes();
            try {
                return new HandshakeResult(
                        new TlsCryptoParameters(handshakeState.context),
                        this.randomSource,
                        Clamp.clampScalar(privateKey),
                        unwrap,
                        SignatureAndHashAlgorithm.ED25519);
            } finally {
                // The array read from ed25519Der is zeroed whether or not the result is built.
                Arrays.fill(privateKey, 0, privateKey.length, (byte) 0);
            }
        } else {
            ErrorReporter.report("Required value was null.");
            return null;
        }
    }

    /**
     * Accepts the peer only if it presents a type-2 event with exactly one entry holding the
     * 44-byte pinned key, compared in constant time with MessageDigest.isEqual; peerVerified is
     * required later by onHandshakeComplete.
     */
    public final void verifyPeerHello(Event event) throws IOException {
        if (event.type != 2 || event.entries.length != 1) {
            throw new ProtocolException(AlertCode.TLS);
        }
        byte[] peerKey = event.entry(0).getBytes();
        try {
            if (peerKey.length != 44 || !MessageDigest.isEqual(peerKey, this.pinnedPeerKey)) {
                throw new ProtocolException(AlertCode.TLS);
            }
        } finally {
            // The extracted key is zeroed even when the check throws.
            Arrays.fill(peerKey, 0, peerKey.length, (byte) 0);
        }
        this.peerVerified = true;
    }

    /**
     * Feeds raw network bytes, 1 to 16384 per call, into the record reassembler.
     */
    public final void receiveInput(byte[] input) {
        synchronized (this) {
            while (true) {
                // Once the session is READY and either side has closed, further input is ignored
                // silently rather than rejected.
                if (!closeSent && !remoteClosed || this.state != ConnectionState3.READY) {
                    break;
                } else {
                    return;
                }
            }
            try {
                checkTimeouts();
                if (input.length == 0 || input.length > 16384) {
                    throw new ProtocolException(AlertCode.INPUT_LIMIT);
                }
                int offset = 0;
                while (offset < input.length) {
                    // inputStart marks the start of a new record, so checkTimeouts can fail a
                    // record that stays partial too long.
                    if (this.recordFill == 0) {
                        this.inputStart = this.lastNanos;
                    }
                    // Copies only up to the end of the current record, so input holding several
                    // records is handled over several loop turns.
                    int copyLength = Math.min(input.length - offset, this.recordLength - this.recordFill);
                    ByteArrays.copy(this.recordFill, offset, offset + copyLength, input, this.recordBuffer);
                    offset += copyLength;
                    this.recordFill += copyLength;
                    // With the 5-byte header complete, bytes 3 and 4 give the big-endian body
                    // length: 0x01 0x00 means 256, so recordLength becomes 261. A length of zero
                    // or above 0x4100 is refused.
                    if (this.recordFill == 5 && this.recordLength == 5) {
                        int length = ((this.recordBuffer[3] & 0xFF) << 8) | (this.recordBuffer[4] & 0xFF);
                        if (length == 0 || length > 0x4100) {
                            throw new ProtocolException(AlertCode.INPUT_LIMIT);
                        }
                        this.recordLength = length + 5;
                    }
                    if (this.recordFill != this.recordLength) {
                        continue;
                    } else {
                        // Before READY the total record bytes are capped at 0x20000, which limits
                        // handshake and binding traffic.
                        if (this.state != ConnectionState3.READY) {
                            int total = this.inputTotal + this.recordLength;
                            this.inputTotal = total;
                            if (total > 0x20000) {
                                throw new ProtocolException(AlertCode.INPUT_LIMIT);
                            }
                        }
                        Connection connection = this.transport;
                        if (connection == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        // The whole record goes to the transport; the buffer is then zeroed and
                        // reset to wait for the next header.
                        connection.deliver(this.recordLength, this.recordBuffer);
                        byte[] bArr = this.recordBuffer;
                        Arrays.fill(bArr, 0, this.recordLength, (byte) 0);
                        this.recordFill = 0;
                        this.recordLength = 5;
                        this.inputStart = null;
                        // If the transport reports closing, a READY session only records the
                        // remote close, so later input is ignored, while an earlier state is
                        // closed outright; in both cases the rest of this input is dropped.
                        boolean closing = connection.closing;
                        if (closing) {
                            if (this.state == ConnectionState3.READY) {
                                this.remoteClosed = true;
                            } else {
                                close();
                            }
                            break;
                        }
                        // The first record processed in BINDING sends this side's binding hello,
                        // once per session.
                        if (this.state == ConnectionState3.BINDING && !this.bindingSent) {
                            this.bindingSent = true;
                            sendFrame((byte) 1, buildBindingMessage());
                        }
                        // Plaintext the transport has produced goes to the frame parser, which may
                        // itself queue reply frames.
                        drainTransport(connection);
                        // More than 0x100000 bytes waiting to go out fails the session with
                        // QUEUE_LIMIT.
                        if (((ByteQueue) connection.output.buffer).size > 0x100000) {
                            throw new ProtocolException(AlertCode.QUEUE_LIMIT);
                        }
                    }
                }
                // The closing branch can leave the session CLOSED, where checkTimeouts would
                // throw, so the final check is skipped.
                ConnectionState3 connectionState3 = this.state;
                if (connectionState3 != ConnectionState3.CLOSED) {
                    checkTimeouts();
                }
            } catch (Exception ex) {
                this.state = ConnectionState3.FAILED;
                wipe();
                throw ex instanceof ProtocolException ? (ProtocolException) ex : new ProtocolException(AlertCode.TLS);
            }
        }
    }

    /**
     * Cuts the plaintext stream into frames, each a 4-byte big-endian length followed by that many
     * bytes; headerFill counts the header bytes read so far, and frameBuffer exists only while a
     * frame body is being collected.
     */
    public final void receiveBytes(int length, byte[] data) {
        int offset = 0;
        while (offset < length) {
            // frameStart is set only when neither a header nor a body is in progress, so it marks
            // the start of the whole frame.
            if (this.headerFill == 0 && this.frameBuffer == null) {
                this.frameStart = this.lastNanos;
            }
            byte[] arr;
            if (this.frameBuffer == null) {
                int readLen;
                readLen = Math.min(0x4 - this.headerFill, length - offset);
                ByteArrays.copy(this.headerFill, offset, offset + readLen, data, this.headerBuffer);
                int headerFill = this.headerFill + readLen;
                this.headerFill = headerFill;
                if (headerFill != 0x4) {
                    offset += readLen;
                } else {
                    int frameLength = ByteBuffer.wrap(this.headerBuffer).getInt();
                    // The prefix counts the bytes after itself, and prefix plus 4 must be a whole
                    // number of 1024-byte blocks between 1 and 301: 1020 means one block, 308220
                    // means 301.
                    if (frameLength < 1020 || 308220 < frameLength || (frameLength + 0x4) % 1024 != 0){
                        throw new ProtocolException(AlertCode.FRAME);
                    }else {
                        // The body buffer is sized from the checked prefix, so it is at most
                        // 308220 bytes.
                        this.frameBuffer = new byte[frameLength];
                        arr = this.headerBuffer;
                        this.headerFill = 0;
                        this.frameFill = 0;
                        ByteArrays.zeroize(arr);
                        offset += readLen;
                    }
                }
            } else {
                arr = this.frameBuffer;
                if (arr != null) {
                    int bufferSizeNeeded = arr.length - this.frameFill;
                    int copySize = length - offset;
                    int copyAmmount = Math.min(bufferSizeNeeded, copySize);
                    ByteArrays.copy(this.frameFill, offset, offset + copyAmmount, data, arr);
                    int fullFrame = arr.length;
                    int frameFill = this.frameFill + copyAmmount;
                    this.frameFill = frameFill;
                    if (frameFill == fullFrame) {
                        // The frame is zeroed and the parser state reset even when handleFrame
                        // throws, so no plaintext of a rejected frame stays behind.
                        try {
                            handleFrame(arr);
                        } finally {
                            Arrays.fill(arr, 0, arr.length, (byte) 0);
                            this.frameBuffer = null;
                            this.frameFill = 0;
                            this.frameStart = null;
                        }
                    }
                    offset += copyAmmount;
                } else {
                    ErrorReporter.report("Required value was null.");
                    return;
                }
            }
        }
    }

    /**
     * Runs only the timeout checks, so a caller can fail a stalled session without any I/O; it
     * does nothing once CLOSED or FAILED.
     */
    public final synchronized void tick() {
        ConnectionState3 state = this.state;
        ConnectionState3 conState = ConnectionState3.CLOSED;
        if (state != conState && this.state != ConnectionState3.FAILED) {
            try {
                checkTimeouts();
                if (this.state != conState) {
                    checkTimeouts();
                }
            } catch (Exception exc) {
                this.state = ConnectionState3.FAILED;
                wipe();
                throw exc instanceof ProtocolException ? (ProtocolException) exc : new ProtocolException(AlertCode.TLS);
            }
        }
    }

    public final synchronized ConnectionState3 getState() {
        return this.state;
    }

    /**
     * Parses a frame body laid out as type (1 byte), sequence (8), payload length (4), payload
     * from offset 13, then zero padding.
     */
    public final void handleFrame(byte[] frame) {
        ByteBuffer wrap = ByteBuffer.wrap(frame);
        byte type = wrap.get();
        long seq = wrap.getLong();
        int length = wrap.getInt();
        // Sequence numbers must arrive in order with no gaps, and the payload length must be 1 to
        // 0x4B000 (307200). The frame must also be exactly the padded size sendFrame produces: for
        // length 65, (65 + 1040) / 1024 * 1024 = 1024, which matches a 1020-byte body plus its
        // 4-byte prefix.
        if (seq != this.recvSeq || this.recvSeq == Long.MAX_VALUE || 1 > length || length >= 0x4B001 || (((length + 0x410) / 1024) * 1024) != frame.length + 4) {
            throw new ProtocolException(AlertCode.FRAME);
        }
        int dataOffset = length + 0xD;
        // Every padding byte after the payload must be zero.
        for (int i = dataOffset; i < frame.length; i++) {
            if (frame[i] != 0) {
                throw new ProtocolException(AlertCode.FRAME);
            }
        }
        // recvSeq advances only after the frame has passed all structural checks.
        this.recvSeq++;
        ConnectionState3 readyState = ConnectionState3.READY;
        AlertCode bindingFailure = AlertCode.BINDING;
        // Type 3 carries application data and is allowed only in READY; types 1 and 2 are the
        // binding hello and acknowledgment, and any other type fails.
        if (type != 1 && type != 2) {
            if (type != 3) {
                throw new ProtocolException(AlertCode.FRAME);
            }
            if (this.state != readyState) {
                throw new ProtocolException(bindingFailure);
            } else if (this.inbox.size() >= 8 || this.queuedBytes + length > 0x100000) {
                throw new ProtocolException(AlertCode.QUEUE_LIMIT);
            } else {
                this.inbox.addLast(ByteArrays.copyRange(frame, 0xD, dataOffset));
                this.queuedBytes += length;
            }
            return;
        }
        // Binding frames are allowed only in BINDING, must carry 65 bytes and come in order: one
        // hello, then one acknowledgment after that hello; a repeat or an early acknowledgment
        // fails.
        if (this.state != ConnectionState3.BINDING || length != 0x41 || type == 1 && this.peerHelloSeen || type == 2 && (!this.peerHelloSeen || this.peerAckSeen)) {
            throw new ProtocolException(bindingFailure);
        }
        // The peer's binding message equals this side's with the role byte swapped, since both
        // ends share sessionBinding and channelBinding: the lower peer sends role 1 and expects 2,
        // and the other way round.
        byte[] expected = buildBindingMessage();
        expected[0] = this.isLowerPeer ? (byte) 2 : (byte) 1;
        byte[] incoming = ByteArrays.copyRange(frame, 0xD, dataOffset);
        try {
            boolean equal = MessageDigest.isEqual(expected, incoming);
            if (!equal) {
                throw new ProtocolException(bindingFailure);
            }
        } finally {
            Arrays.fill(expected, 0, expected.length, (byte) 0);
            Arrays.fill(incoming, 0, incoming.length, (byte) 0);
        }
        // A valid hello gets an acknowledgment built from this side's own binding message; READY
        // follows only after both the peer's hello and its acknowledgment.
        if (type == 1) {
            this.peerHelloSeen = true;
            sendFrame((byte) 2, buildBindingMessage());
        } else {
            this.peerAckSeen = true;
        }
        if (this.peerHelloSeen && this.peerAckSeen) {
            this.state = readyState;
        }
    }

    /**
     * After a remote close, output counts as empty, in line with pollOutput, which stops returning
     * data then.
     */
    public final synchronized boolean hasPendingOutput() {
        if (!this.remoteClosed) {
            Connection connection = this.transport;
            if (connection != null && ((ByteQueue) connection.output.buffer).size > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays out role byte (1 for the lower peer, 2 otherwise), sessionBinding and the 32-byte
     * channelBinding in 65 bytes, which are filled exactly when sessionBinding is 32 bytes; a
     * longer one overflows the buffer. Returns null after reporting if channelBinding is not set
     * yet or has been wiped.
     */
    public final byte[] buildBindingMessage() {
        byte role;
        role = (byte) 1;
        if (!this.isLowerPeer) {
            role = (byte) 2;
        }
        ByteBuffer message = ByteBuffer.allocate(65).put(role).put(this.sessionBinding);
        byte[] binding = this.channelBinding;
        if (binding != null) {
            return message.put(binding).array();
        } else {
            ErrorReporter.report("Required value was null.");
            return null;
        }
    }

    /**
     * Only a READY session answers, and it returns a copy, so the caller's array is unaffected by
     * the later wipe.
     */
    public final synchronized byte[] getChannelBinding() {
        ConnectionState3 state = this.state;
        if (state != ConnectionState3.READY) {
            throw new ProtocolException(AlertCode.NOT_READY);
        }
        try {
            checkTimeouts();
            if (channelBinding != null) {
                byte[] copy = Arrays.copyOf(channelBinding, channelBinding.length);
                if (this.state != ConnectionState3.CLOSED) {
                    checkTimeouts();
                }
                return copy;
            }
            throw new IllegalArgumentException("Required value was null.");
        } catch (Exception ex) {
            this.state = ConnectionState3.FAILED;
            wipe();
            throw ex instanceof ProtocolException ? (ProtocolException) ex : new ProtocolException(AlertCode.TLS);
        }
    }

    /**
     * Moves the plaintext waiting in the transport's outgoing queue to receiveBytes in chunks of
     * up to 16384 bytes, removing each chunk from the queue, until the queue is empty.
     */
    public final void drainTransport(Connection connection) {
        byte[] chunk = new byte[16384];
        try {
            while (true) {
                int size = connection.outgoing.size;
                if (size <= 0) {
                    return;
                }
                int numToRead = Math.min(16384, size);
                ByteQueue queue = connection.outgoing;
                int readAmount = Math.min(numToRead, queue.size);
                if (readAmount < 1) {
                    readAmount = 0;
                } else {
                    queue.copyOut(chunk, 0, readAmount);
                    queue.discard(readAmount);
                }
                // The chunk is zeroed after each pass and again on exit, even if receiveBytes
                // throws.
                receiveBytes(readAmount, chunk);
                Arrays.fill(chunk, 0, readAmount, (byte) 0);
            }
        } finally {
            Arrays.fill(chunk, 0, 16384, (byte) 0);
        }
    }

    /**
     * sendSeq must never reach Long.MAX_VALUE, the value handleFrame also refuses.
     */
    public final void sendFrame(byte type, byte[] payload) {
        if (this.sendSeq == Long.MAX_VALUE) {
            throw new ProtocolException(AlertCode.FRAME);
        }
        // Header (length, type, sequence, payload length) plus payload, zero-padded to whole 1024-byte blocks
        int frameLength = (payload.length + 1040) / 1024 * 1024;
        // A 65-byte payload gives a 1024-byte frame with prefix 1020; a 307200-byte payload gives
        // 308224 bytes with prefix 308220, the largest receiveBytes accepts.
        byte[] frame = new byte[frameLength];
        try {
            ByteBuffer.wrap(frame).putInt(frameLength - 4).put(type).putLong(this.sendSeq).putInt(payload.length).put(payload);
            Connection connection = this.transport;
            if (connection == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            connection.send(frame, 0, frameLength);
            // sendSeq advances only after send returned, so a failed send does not use up a
            // number.
            this.sendSeq += 1L;
        } finally {
            Arrays.fill(frame, 0, frameLength, (byte) 0);
            // Binding payloads are zeroed here; application payloads (type 3) belong to the caller
            // and are left as they are.
            if (type != 3) {
                Arrays.fill(payload, 0, payload.length, (byte) 0);
            }
        }
    }

    /**
     * Calls shutdown(true) on the transport only from READY, once, when neither side has closed
     * and no output is waiting. In every other case it returns false rather than failing, so a
     * caller can try again after draining pollOutput.
     */
    public final boolean closeOutbound() {
        synchronized (this) {
            if (this.state != ConnectionState3.READY || this.closeSent || this.remoteClosed || hasPendingOutput()) {
                return false;
            }
            try {
                checkTimeouts();
                Connection connection = this.transport;
                if (connection == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                connection.shutdown(true);
                this.closeSent = true;
                if (this.state != ConnectionState3.CLOSED) {
                    checkTimeouts();
                }
            } catch (Exception ex) {
                this.state = ConnectionState3.FAILED;
                wipe();
                throw ex instanceof ProtocolException ? (ProtocolException) ex : new ProtocolException(AlertCode.TLS);
            }
        }
        return true;
    }

    @Override
    public final synchronized void close() {
        if (this.state != ConnectionState3.FAILED) {
            this.state = ConnectionState3.CLOSED;
        }
        wipe();
    }

    /**
     * True only for a READY session that negotiated the control-notify protocol.
     */
    public final synchronized boolean isNotifyActive() {
        return this.state == ConnectionState3.READY && this.notifyActive;
    }

    /** The name the control session uses for isNotifyActive. */
    public final boolean isReadyForNotify() {
        return isNotifyActive();
    }

    /** The name the control session uses for pollOutput. */
    public final byte[] readOutgoing() {
        return pollOutput();
    }

    /** The name the control session uses for closeOutbound. */
    public final boolean tryCloseNotify() {
        return closeOutbound();
    }

    /** The name the control session uses for tick. */
    public final void advance() {
        tick();
    }

    /**
     * Hands the oldest received message to the caller and removes it from the inbox, so wipe will
     * not zero it later; returns null when the inbox is empty or the session has ended.
     */
    public final synchronized byte[] pollMessage() {
        ConnectionState3 state = this.state;
        ConnectionState3 conState = ConnectionState3.CLOSED;
        byte[] message = null;
        if (state != conState && state != ConnectionState3.FAILED) {
            try {
                checkTimeouts();
                byte[] head = (byte[]) this.inbox.pollFirst();
                if (head != null) {
                    this.queuedBytes -= head.length;
                    message = head;
                }
                if (this.state != conState) {
                    checkTimeouts();
                }
                return message;
            } catch (Exception ex) {
                this.state = ConnectionState3.FAILED;
                wipe();
                throw ex instanceof ProtocolException ? (ProtocolException) ex : new ProtocolException(AlertCode.TLS);
            }
        }
        return null;
    }

    /**
     * Returns up to 16384 bytes of outgoing network data, or null when none is waiting, after a
     * remote close, or once the session has ended.
     */
    public final synchronized byte[] pollOutput() {
        ConnectionState3 state = this.state;
        ConnectionState3 conState = ConnectionState3.CLOSED;
        byte[] chunk = null;
        if (state != conState && state != ConnectionState3.FAILED && !this.remoteClosed) {
            try {
                checkTimeouts();
                Connection connection = this.transport;
                if (connection == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                int size = Math.min(16384, ((ByteQueue) connection.output.buffer).size);
                if (size != 0) {
                    chunk = new byte[size];
                    int readAmount = Math.min(((ByteQueue) connection.output.buffer).size, size);
                    ByteQueue queue = (ByteQueue) connection.output.buffer;
                    queue.copyOut(chunk, 0, readAmount);
                    queue.discard(readAmount);
                    if (readAmount != size) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                if (this.state != conState) {
                    checkTimeouts();
                }
                return chunk;
            } catch (Exception ex) {
                this.state = ConnectionState3.FAILED;
                wipe();
                throw ex instanceof ProtocolException ? (ProtocolException) ex : new ProtocolException(AlertCode.TLS);
            }
        }
        return null;
    }

    /**
     * Messages must be 1 to 307200 bytes, the same payload limit handleFrame applies; a wrong
     * length throws before the state is checked.
     */
    public final synchronized boolean sendMessage(byte[] message) {
        int length = message.length;
        boolean accepted = true;
        if (1 > length || length >= 307201) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (this.state != ConnectionState3.READY) {
            throw new ProtocolException(AlertCode.NOT_READY);
        }
        if (this.closeSent || this.remoteClosed) {
            throw new ProtocolException(AlertCode.CLOSED);
        }
        try {
            checkTimeouts();
            Connection connection = this.transport;
            if (connection == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            int pending = ((ByteQueue) connection.output.buffer).size;
            // Returns false without sending when the padded frame, the pending output and 2048
            // bytes of headroom would exceed 1 MiB. For example, a 1000-byte message pads to 1024,
            // so with 1,046,000 bytes pending the total is 1,049,072 and the message is refused.
            if ((message.length + 1040) / 1024 * 1024 + pending + 2048 > 1048576) {
                accepted = false;
            } else {
                sendFrame((byte) 3, message);
            }
            if (this.state != ConnectionState3.CLOSED) {
                checkTimeouts();
            }
            return accepted;
        } catch (Exception ex) {
            this.state = ConnectionState3.FAILED;
            wipe();
            throw ex instanceof ProtocolException ? (ProtocolException) ex : new ProtocolException(AlertCode.TLS);
        }
    }

    /**
     * Fails a CLOSED or FAILED session with CLOSED and a clock that went backwards with CLOCK. It
     * fails with TIMEOUT a session not READY 20,000,000,000 clock units after construction, or a
     * record or frame left partial for 5,000,000,000 units. It also stores the current reading in
     * lastNanos.
     */
    public final void checkTimeouts() {
        ConnectionState3 state = this.state;
        if (state == ConnectionState3.CLOSED || state == ConnectionState3.FAILED) {
            throw new ProtocolException(AlertCode.CLOSED);
        }
        long now = ((Number) this.clock.get()).longValue();
        if (now - this.lastNanos < 0L) {
            throw new ProtocolException(AlertCode.CLOCK);
        }
        this.lastNanos = now;
        if (this.state == ConnectionState3.READY || now - this.startNanos < 20000000000L) {
            // inputStart and frameStart hold lastNanos from the previous check, so the
            // partial-data window counts from that check rather than from when the bytes arrived.
            Long inputStart = this.inputStart;
            if (inputStart == null || now - inputStart.longValue() < 5000000000L) {
                Long frameStart = this.frameStart;
                if (frameStart == null) {
                    return;
                }
                if (now - frameStart.longValue() < 5000000000L) {
                    return;
                }
            }
        }
        throw new ProtocolException(AlertCode.TIMEOUT);
    }

    /**
     * The transport is detached before its shutdown so later calls find it null, and a failing
     * shutdown does not stop the zeroing that follows.
     */
    public final void wipe() {
        Connection connection = this.transport;
        this.transport = null;
        if (connection != null) {
            try {
                connection.shutdown(true);
            } catch (Exception e) {
                // Best effort; the session is being torn down anyway.
            }
        }
        this.localCredentials = null;
        byte[] binding = this.channelBinding;
        if (binding != null) {
            Arrays.fill(binding, 0, binding.length, (byte) 0);
        }
        this.channelBinding = null;
        ByteArrays.zeroize(this.recordBuffer);
        ByteArrays.zeroize(this.headerBuffer);
        byte[] frame = this.frameBuffer;
        if (frame != null) {
            Arrays.fill(frame, 0, frame.length, (byte) 0);
        }
        this.frameBuffer = null;
        // Queued messages are zeroed before the inbox is cleared; messages already returned by
        // pollMessage are not reached.
        for (byte[] message : (ArrayDeque<byte[]>) this.inbox) {
            Arrays.fill(message, 0, message.length, (byte) 0);
        }
        this.inbox.clear();
        this.queuedBytes = 0;
    }

    /**
     * Accepts the completed handshake only when the peer key was verified (and, for the lower
     * peer, fallbackAllowed is set), TLS 1.3 was negotiated with cipher suite code 4865 and no
     * resumption, and the protocol is the live one or the allowed control-notify one; in any other
     * case it raises the TLS alert.
     */
    public final void onHandshakeComplete(HandshakeState context) throws NoSuchAlgorithmException {
        SessionParameters parameters = context.getParameters();
        if (this.peerVerified && (!this.isLowerPeer || this.fallbackAllowed) && Util.areEqual(parameters.negotiatedVersion, TlsVersion.TLS_1_3) && parameters.cipherSuite == 4865 && !parameters.resumed) {
            boolean live = Util.areEqual(parameters.applicationProtocol, LIVE_PROTOCOL);
            ProtocolName notifyProtocol = CONTROL_NOTIFY_PROTOCOL;
            boolean notifyAllowed = this.allowNotify;
            if (live || notifyAllowed && Util.areEqual(parameters.applicationProtocol, notifyProtocol)) {
                this.notifyActive = notifyAllowed && Util.areEqual(parameters.applicationProtocol, notifyProtocol);
                SessionParameters current = context.getParameters();
                if (current != null) {
                    // Key export needs extended_master_secret; without it the failure goes to
                    // StateErrors.fail and no channel binding is set.
                    if (current.extendedMasterSecret) {
                        boolean tls13 = TlsHelpers.isTls13(current.negotiatedVersion);
                        byte[] exportContext = this.sessionBinding;
                        byte[] material;
                        // In the TLS 1.3 branch a secret is derived from the exporter master
                        // secret with the live-instance label and the digest of the newly created
                        // hash before any input. That secret is then expanded with label exporter
                        // over the hash of sessionBinding into 32 bytes.
                        if (tls13) {
                            TlsSecret exporterMasterSecret = current.exporterMasterSecret;
                            if (exporterMasterSecret == null) {
                                StateErrors.fail("Export of key material only available from notifyHandshakeComplete()");
                                return;
                            }
                            int prfHash = current.prfHash;
                            if (exportContext == null) {
                                exportContext = TlsHelpers.EMPTY_BYTES;
                            } else if (!TlsHelpers.isValidUint16(exportContext.length)) {
                                ErrorReporter.report("'context' must have length less than 2^16 (or be null)");
                                return;
                            }
                            try {
                                HashFunction hash = context.crypto.createHash(prfHash);
                                byte[] contextHash = hash.finish();
                                SessionParameters latest = context.getParameters();
                                TlsSecret exporterSecret = TlsHelpers.deriveSecret(latest.prfHash, latest.prfHashLength, exporterMasterSecret, "EXPORTER-DraraNex-live-instance-1", contextHash);
                                if (exportContext.length > 0) {
                                    hash.update(exportContext, 0, exportContext.length);
                                    contextHash = hash.finish();
                                }
                                material = KeySchedule.expandLabel(prfHash, 32, exporterSecret, "exporter", contextHash).extract();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            // The other branch runs the master secret through the PRF, using as
                            // seed the client random, the server random, a 2-byte length and
                            // sessionBinding.
                            byte[] clientRandom = current.clientRandom;
                            byte[] serverRandom = current.serverRandom;
                            byte[] seed;
                            if (exportContext == null) {
                                seed = Util.concat(clientRandom, serverRandom);
                            } else {
                                if (!TlsHelpers.isValidUint16(exportContext.length)) {
                                    ErrorReporter.report("'context' must have length less than 2^16 (or be null)");
                                    return;
                                }
                                byte[] contextLength = new byte[2];
                                TlsHelpers.writeUint16(contextLength, exportContext.length, 0);
                                seed = Util.concat(clientRandom, serverRandom, contextLength, exportContext);
                            }
                            TlsSecret masterSecret = current.masterSecret;
                            if (masterSecret == null) {
                                StateErrors.fail("Export of key material only available from notifyHandshakeComplete()");
                                return;
                            }
                            material = masterSecret.deriveUsingPRF(current.prfAlgorithm, "EXPORTER-DraraNex-live-instance-1", seed, 32).extract();
                        }
                        try {
                            // Only the SHA-256 digest of the exported material is kept; the
                            // material itself is zeroed at once.
                            this.channelBinding = MessageDigest.getInstance("SHA-256").digest(material);
                        } finally {
                            Arrays.fill(material, 0, material.length, (byte) 0);
                        }
                        // The credentials are not needed after the handshake and are dropped
                        // before entering BINDING, where the next processed record makes
                        // receiveInput send the binding hello.
                        this.localCredentials = null;
                        this.state = ConnectionState3.BINDING;
                        return;
                    }
                    StateErrors.fail("Export of key material requires extended_master_secret");
                    return;
                }
                StateErrors.fail("Export of key material unavailable before handshake completion");
                return;
            }
        }
        throw new ProtocolException(AlertCode.TLS);
    }
}
