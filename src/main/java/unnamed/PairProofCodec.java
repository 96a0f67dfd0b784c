package unnamed;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

public final class PairProofCodec {
    public static final byte[] REQUEST_MAGIC = "DPPREQ2\u0000".getBytes(Charsets.UTF_8);
    public static final byte[] MESSAGE_MAGIC = "DPPMSG2\u0000".getBytes(Charsets.UTF_8);

    public static final byte[] PAIR_PROOF_LABEL = "DraraNex/notify/pair-proof/2\u0000".getBytes(Charsets.UTF_8);
    static public final SecureRandom RANDOM = new SecureRandom();

    public static void require(boolean x) {
        if (!x) RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);

    }

    static public boolean isValidKey(byte[] x) {
        boolean y = x.length == 32 && !isAllZero(x);
        return y;
    }

    static public byte[] buildPacket(long sessionId, byte[] fingerprint, byte[] firstKey, byte[] secondKey, NotifyHello surro, long entryHash, long sessionSize, long expires, byte[] nonce) {
        if (fingerprint.length == 32 && firstKey.length == 32 && secondKey.length == 32) {
            byte[] key = PacketCrypto.deriveKey(firstKey, secondKey);
            byte[] frame;
            try {
                frame = PairProofCodec.allocateFrame(1, sessionId, key, entryHash, sessionSize, expires, nonce, new byte[32]);
            } finally {
                Arrays.fill(key, 0, key.length, (byte) 0);
            }
            try {
                ByteArrays.copyInto(45, 12, firstKey, frame);
                ByteArrays.copyInto(77, 12, secondKey, frame);
                parseMessage(frame).close();
                byte[] label = PAIR_PROOF_LABEL;
                byte[] versionBytes = ByteBuffer.allocate(2).putShort((short) surro.version).array();
                // The MAC covers the label, version, secret and the frame without its MAC slot (189..253).
                byte[] macInput = ByteArrays.concat(label, versionBytes);
                macInput = ByteArrays.concat(macInput, surro.secret);
                macInput = ByteArrays.concat(macInput, ByteArrays.copyRange(frame, 0, 189));
                macInput = ByteArrays.concat(macInput, ByteArrays.copyRange(frame, 253, 512));
                try {
                    SizedOutputBuffer macBuffer = new SizedOutputBuffer(4);
                    SeedHolder params = new SeedHolder(fingerprint);
                    if ((Object) params instanceof CryptoServicePurpose) {
                        throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                    }
                    MlKemConstants.register();
                    macBuffer.reset();
                    macBuffer.write(macInput, 0, macInput.length);
                    byte[] mac = macBuffer.computeMac(params);
                    try {
                        ByteArrays.copyInto(189, 12, mac, frame);
                    } finally {
                        Arrays.fill(mac, 0, 64, (byte) 0);
                    }
                } finally {
                    Arrays.fill(macInput, 0, macInput.length, (byte) 0);
                }
                return frame;
            } catch (Exception ex) {
                Arrays.fill(frame, 0, 512, (byte) 0);
                throw ex;
            }
        }
        Failures.failRequirement("Failed requirement.");
        return null;
    }

    static public NotifyPairMessage parseRequest(byte[] data) {
        require(data.length == 512 && Arrays.equals(ByteArrays.copyRange(data, 0, 8), MESSAGE_MAGIC));
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int type = data[8] & 255;
        require(1 <= type && type < 5 && (buffer.getInt(9) & 0xffffffffL) == 0L);
        byte[] key1 = ByteArrays.copyRange(data, 13, 45);
        long id1 = buffer.getInt(45) & 0xffffffffL;
        long counter1 = buffer.getLong(49);
        byte[] key2 = ByteArrays.copyRange(data, 57, 89);
        byte[] key3 = ByteArrays.copyRange(data, 89, 121);
        long id2 = buffer.getInt(121) & 0xffffffffL;
        long counter2 = buffer.getLong(125);
        int subtype = data[133] & 255;
        NotifyPairMessage message = new NotifyPairMessage(type, key1, id1, counter1, key2, key3, id2, counter2, subtype);
        try {
            require(isValidKey(key1) && isValidKey(key2) && isValidKey(key3) && isValidId(id1) && isValidId(id2) && isSafeInteger(counter1) && isSafeInteger(counter2));
            require(!Arrays.equals(key1, key3));
            boolean invalid;
            if (type == 3) {
                invalid = subtype < 1 || subtype >= 5;
            } else {
                invalid = subtype != 0;
            }
            require(!invalid);
            return message;
        } catch (Exception exception) {
            message.close();
            throw exception;
        }

    }

    static public PairRequest parseMessage(byte[] data) {
        require(data.length == 512 && Arrays.equals(ByteArrays.copyRange(data, 0, 8), REQUEST_MAGIC));
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int type = data[8] & 255;
        require(1 <= type && type < 8);
        long sessionId = buffer.getInt(9) & 0xffffffffL;
        byte[] key = ByteArrays.copyRange(data, 13, 45);
        byte[] firstKey = ByteArrays.copyRange(data, 45, 77);
        byte[] secondKey = ByteArrays.copyRange(data, 77, 109);
        long counter = buffer.getLong(109);
        long messageNum = buffer.getInt(117) & 0xffffffffL;
        long expires = buffer.getInt(121) & 0xffffffffL;
        byte[] nonce = ByteArrays.copyRange(data, 125, 157);
        byte[] peerKey = ByteArrays.copyRange(data, 157, 189);
        PairRequest request = new PairRequest(sessionId, key, firstKey, secondKey, counter, messageNum, expires, nonce, peerKey);
        try {
            require(isValidId(sessionId) && isValidKey(key) && isSafeInteger(counter) && isValidId(messageNum));
            if (type == 1) {
                require(1L <= expires && expires < 30001L && isValidKey(nonce) && isAllZero(peerKey));
                require(!Arrays.equals(key, nonce));
                byte[] derived = PacketCrypto.deriveKey(firstKey, secondKey);
                try {
                    require(Arrays.equals(derived, key));
                } finally {
                    Arrays.fill(derived, 0, derived.length, (byte) 0);
                }
                return request;
            }
            require(expires == 0L && isAllZero(firstKey) && isAllZero(secondKey) && isAllZero(nonce));
            // The MAC slot must be empty in non-initial frames.
            KdfParams range = new KdfParams(189, 252, 1);
            boolean allZero = true;
            byte[] reserved = range.isEmpty() ? new byte[0] : ByteArrays.copyRange(data, range.start, range.end + 1);
            int length = reserved.length;
            for (int index = 0; index < length; ++index) {
                if (reserved[index] != 0) {
                    allZero = false;
                }
            }
            require(allZero);
            require(type == 4 || isValidKey((byte[]) request.context));
            return request;
        } catch (Exception exception) {
            request.close();
            throw exception;
        }

    }

    static public byte[] encodeFrame(int version, long sessionId, byte[] key, long counter, long messageNum, byte[] peerKey) {
        if (2 <= version && version < 8) {
            byte[] frame = PairProofCodec.allocateFrame(version, sessionId, key, counter, messageNum, 0L, new byte[32], peerKey);
            try {
                parseMessage(frame).close();
                return frame;
            } catch (Exception ex) {
                Arrays.fill(frame, 0, 512, (byte) 0);
                throw ex;
            }
        }
        Failures.failRequirement("Failed requirement.");
        return null;
    }

    // Builds a 512-byte request frame; unused regions keep random padding.
    public static byte[] allocateFrame(int version, long sessionId, byte[] key, long counter, long messageNum, long messageExpires, byte[] nonce, byte[] peerKey) {
        if (1 <= version && version < 8 && isValidId(sessionId) && isValidKey(key) && isSafeInteger(counter) && isValidId(messageNum)) {
            if (0L <= messageExpires && messageExpires < 4294967296L && nonce.length == 32 && peerKey.length == 32) {
                byte[] frame = new byte[512];
                RANDOM.nextBytes(frame);
                ByteArrays.copyInto(0, 14, REQUEST_MAGIC, frame);
                frame[8] = (byte) version;
                ByteBuffer buffer = ByteBuffer.wrap(frame);
                buffer.putInt(9, (int) sessionId);
                ByteArrays.copyInto(13, 12, key, frame);
                Arrays.fill(frame, 45, 109, (byte) 0);
                buffer.putLong(109, counter);
                buffer.putInt(117, (int) messageNum);
                buffer.putInt(121, (int) messageExpires);
                ByteArrays.copyInto(125, 12, nonce, frame);
                ByteArrays.copyInto(157, 12, peerKey, frame);
                Arrays.fill(frame, 189, 253, (byte) 0);
                return frame;
            }
            Failures.failRequirement("Failed requirement.");
            return null;
        }
        Failures.failRequirement("Failed requirement.");
        return null;
    }

    static public boolean isValidId(long c) {
        boolean x = 1L <= c && c < 4294967296L;
        return x;
    }

    static public boolean isSafeInteger(long d) {
        boolean e = 1L <= d && d < 9007199254740992L;
        return e;
    }

    static public boolean isAllZero(byte[] c) {
        boolean r = true;
        for (int i = 0; i < c.length; i++) {
            r = c[i] == 0;
            if (!r) return false;
        }
        return r;
    }
}
