/*
 * One class serving three roles, chosen by the constructor: a MAC-only record protector built from
 * session keys, a holder of a reservation handle together with the constructing thread, or a run
 * slot pairing a task with an operation. In the MAC role, sendRequest seals outgoing records with
 * the secondary RecordMac and receiveResponse checks incoming ones with the primary. readByte and
 * writeByte convert between plaintext and record sizes using the primary tag length. flush and
 * reset always throw.
 */
package unnamed;

// Record protection that only appends a MAC to the plaintext; nothing is encrypted.
public final class TlsRecordCipher implements TokenChannel {
    public final Object primary;
    public final Object secondary;

    // In the run-slot role (task and operation): whether the run has started, and whether another
    // run was asked for while it ran.
    public boolean running;
    public boolean rerun;

    public boolean hasPadding;
    public boolean paddingRequired;

    // Derives the key material for both MACs and assigns them to the read and write directions.
    public TlsRecordCipher(SessionKeyHolder sessionKeyHolder, ByteDigest byteDigest, ByteDigest serverDigest) throws CodedException2 {
        SuiteNames tlsSuite = sessionKeyHolder.getResult().hashState;
        // Suites for which UNSUPPORTED_FROM.isNotAfter holds are rejected with code 80 before any
        // key is derived.
        boolean u = SuiteNames.UNSUPPORTED_FROM.isNotAfter(tlsSuite.equivalent());
        if (u) {
            throw new CodedException2((short) 80, null, null);
        }

        this.hasPadding = u;
        this.paddingRequired = u;

        // One block of key bytes covers both MACs; with two 32-byte digests, bytes 0..31 key
        // byteDigest and bytes 32..63 key serverDigest.
        int macSize = byteDigest.getDigestLength() + serverDigest.getDigestLength();
        byte[] keyMat = RelayProtocol2.deriveKeyBytes(macSize, sessionKeyHolder);

        byteDigest.absorb(keyMat, 0, byteDigest.getDigestLength());
        int off = byteDigest.getDigestLength();
        serverDigest.absorb(keyMat, off, serverDigest.getDigestLength());
        off += serverDigest.getDigestLength();

        // Checks that the two slices used up exactly the derived bytes.
        if (off != macSize) {
            throw new CodedException2((short) 80, null, null);
        }

        // A server writes with serverDigest and reads with byteDigest, and a client does the
        // opposite, so the two ends pair each key with opposite directions.
        if (((HandshakeContext) sessionKeyHolder.target).isServer()) {
            this.secondary = new RecordMac(sessionKeyHolder, serverDigest);
            this.primary = new RecordMac(sessionKeyHolder, byteDigest);
        } else {
            this.secondary = new RecordMac(sessionKeyHolder, byteDigest);
            this.primary = new RecordMac(sessionKeyHolder, serverDigest);
        }
    }

    @Override
    public int readByte(int plaintextLimit) {
        // A 16384-byte plaintext limit with a 32-byte tag and no padding byte gives 16416.
        return plaintextLimit + (this.hasPadding ? 1 : 0) + ((RecordMac) this.primary).tagLength;
    }

    @Override
    public int writeByte(int ciphertextLimit) {
        // The inverse of readByte: 16416 gives back 16384 under the same tag and flag.
        return ciphertextLimit - ((RecordMac) this.primary).tagLength - (this.hasPadding ? 1 : 0);
    }

    @Override
    public boolean isOpen() {
        return this.hasPadding;
    }

    @Override
    public SealedRecord sendRequest(long seq, short type, SuiteNames suite, byte[] plaintext, int offset, int len) {
        RecordMac mac = (RecordMac) this.secondary;
        int macSize = mac.tagLength;
        int blocks = this.paddingRequired ? 1 : 0;
        int tlsblocks = blocks + len;
        // The first five bytes stay zero as room for the record header, which this method does not
        // fill. With len 100, a 32-byte tag and no inner type, the record is 137 bytes: text at
        // 5..104 and tag at 105..136.
        int outputLen = 5 + tlsblocks + macSize;
        byte[] outBuf = new byte[outputLen];
        System.arraycopy(plaintext, offset, outBuf, 5, len);

        // With paddingRequired set, the real type is stored after the text and the outer type
        // becomes 25, which the MAC then covers.
        if (blocks != 0) {
            outBuf[5 + len] = (byte) type;
            type = 25;
        }

        // The MAC covers the text plus any inner type byte, bound to the sequence number and the
        // outer type.
        byte[] mactag = mac.computeTag(seq, type, outBuf, 5, tlsblocks);
        System.arraycopy(mactag, 0, outBuf, 5 + tlsblocks, mactag.length);
        return new SealedRecord(outBuf, outputLen, type);
    }

    @Override
    public void flush() throws CodedException2 {
        throw new CodedException2((short) 80, null, null);
    }

    @Override
    public TlsPacket receiveResponse(long seq, short type, SuiteNames suite, byte[] targetBuf, int offset, int len) throws CodedException2 {
        RecordMac mac = (RecordMac) this.primary;

        int macSize = mac.tagLength;
        // With len 48 and a 32-byte tag, 16 content bytes remain and the tag is expected at offset
        // + 16.
        int contentLength = len - macSize;
        int minRequiredLength = this.hasPadding ? 1 : 0;

        // A record too short to hold the tag, and also the inner type byte when padding is on, is
        // rejected with code 50 before any MAC work.
        if (contentLength < minRequiredLength) {
            throw new CodedException2((short) 50, null, null);
        }

        byte[] expectedMac = mac.computeTag(seq, type, targetBuf, offset, contentLength);
        int macStart = offset + contentLength;

        // A mismatch fails with code 20 before any padding is examined.
        if (!ByteUtils.constantTimeAreEqual(macSize, macStart, expectedMac, targetBuf)) {
            throw new CodedException2((short) 20, null, null);
        }

        if (minRequiredLength != 0) {
            // Strip trailing zero padding; the last non-zero byte is the real content type.
            byte pb;
            do {
                // Content d0 d1 d2 0x17 0 0 of length 6 walks back to index 3, so type becomes
                // 0x17 and the length becomes 3. An all-zero body fails with code 10.
                if (--contentLength < 0) {
                    throw new CodedException2((short) 10, null, null);
                }
                pb = targetBuf[offset + contentLength];
            } while (pb == 0);

            type = (short) (pb & 0xFF);
        }
        return new TlsPacket(offset, contentLength, type, targetBuf);
    }

    @Override
    public void reset() throws CodedException2 {
        throw new CodedException2((short) 80, null, null);
    }

    public TlsRecordCipher(ReservationHandle reservationHandle) {
        this.primary = reservationHandle;
        // Records the thread that constructs this instance, which may not be the thread that later
        // uses it.
        Thread currentThread = Thread.currentThread();
        this.secondary = currentThread;
    }

    public TlsRecordCipher(Task task, BinaryOperation operation) {
        this.primary = operation;
        this.secondary = task;
    }
}
