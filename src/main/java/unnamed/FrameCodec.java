/*
 * Encodes and decodes fixed-size authenticated frames: a 128-byte big-endian header, a payload,
 * zero padding and a trailing 32-byte MAC. parseFrame checks size, magic, version, kind, header
 * fields, reserved bytes and padding, then the MAC, and only then the payload digest. It returns a
 * DecodedFrame, which the private take methods turn into typed records under kind-specific rules.
 * buildFrame writes the same layout, and the encode methods validate a record before calling it;
 * slotToMarker chains parseSlot into encodeMarker. Header, digest and MAC arrays are zeroed on
 * success and failure paths alike.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Holds only static members. Identity, marker and recovery-lock frames are fixed at 512 bytes and
 * slot frames at 1048576 bytes, as set in the parse and encode methods.
 */
public abstract class FrameCodec {
    /**
     * The eight ASCII bytes that open every frame; buildFrame writes them and parseFrame compares
     * the first eight bytes against them.
     */
    public static final byte[] MAGIC =
            "IPC0FRM1".getBytes(StandardCharsets.US_ASCII);

    /**
     * Validates a frame against a kind and size fixed by the caller and returns its header fields
     * and payload. Structural header checks and padding come first, then the MAC, and the payload
     * digest is compared only after the MAC matches. The returned contextId and payload are arrays
     * allocated here.
     */
    public static DecodedFrame parseFrame(
            byte[] encoded,
            FrameKind expectedKind,
            int expectedSize,
            RecoveryContext context
    ) {
        // Checked before wrapping, so every later fixed offset (header at 0..127, MAC at size
        // minus 32) lies inside the array.
        if (encoded.length != expectedSize) {
            BackupChecks.fail(FrameError.INVALID_FRAME_SIZE, "Frame length does not match its closed record kind");
        }

        // Fixed 128-byte header: magic, version, kind, frame size, payload length, generation,
        // role, semantic code, context id, payload digest and 24 reserved bytes.
        ByteBuffer buffer = ByteBuffer.wrap(encoded).order(ByteOrder.BIG_ENDIAN);
        byte[] magic = new byte[MAGIC.length];
        buffer.get(magic);
        if (!java.util.Arrays.equals(magic, MAGIC)) {
            // The magic read from the frame is zeroed on both the mismatch and the match path.
            java.util.Arrays.fill(magic, (byte) 0);
            BackupChecks.fail(FrameError.INVALID_MAGIC, "Frame magic mismatch");
        }
        java.util.Arrays.fill(magic, (byte) 0);

        // Read as unsigned, so a set top bit compares as a large value rather than a negative one.
        long version = Integer.toUnsignedLong(buffer.getInt());
        if (version != 1) {
            BackupChecks.fail(FrameError.UNSUPPORTED_VERSION, "Unsupported C0 frame version");
        }
        int kindCode = buffer.getInt();
        if (kindCode != expectedKind.code) {
            BackupChecks.fail(FrameError.WRONG_FRAME_KIND, "Frame kind mismatch");
        }
        // The stored size must repeat the expected size, tying the header to the record kind's
        // fixed length.
        long storedFrameSize = Integer.toUnsignedLong(buffer.getInt());
        if (storedFrameSize != expectedSize) {
            BackupChecks.fail(FrameError.INVALID_FRAME_SIZE, "Encoded frame size mismatch");
        }
        long payloadLengthValue = Integer.toUnsignedLong(buffer.getInt());
        // Payload room is the size minus the 128-byte header and the 32-byte MAC: 352 for a
        // 512-byte frame, 1048416 for a 1048576-byte one. Because the value was read as unsigned,
        // 0xFFFFFFFF cannot pass as negative, and the bound makes the int cast below lossless.
        if (payloadLengthValue > expectedSize - 128 - 32) {
            BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "Invalid payload length");
        }
        int payloadLength = (int) payloadLengthValue;

        // Generation is a signed 64-bit field, and a set sign bit is rejected.
        long generationValue = buffer.getLong();
        if (generationValue < 0) {
            BackupChecks.fail(FrameError.INVALID_GENERATION, "Generation must be non-negative");
        }
        // Role and semantic code are only read here; the take methods validate them per kind, and
        // they are cast back to int for the result.
        long wireRole = Integer.toUnsignedLong(buffer.getInt());
        long semanticCode = Integer.toUnsignedLong(buffer.getInt());
        byte[] contextId = new byte[32];
        buffer.get(contextId);
        // An all-zero context identifier is rejected, and the array is wiped before failing.
        if (BackupChecks.isZero(contextId)) {
            java.util.Arrays.fill(contextId, (byte) 0);
            BackupChecks.fail(FrameError.INVALID_CONTEXT_ID, "Context identifier is zero");
        }
        byte[] payloadDigest = new byte[32];
        buffer.get(payloadDigest);
        // All 24 reserved bytes must be zero; at the first non-zero byte the extracted identifiers
        // are wiped before failing.
        for (int i = 0; i < 24; i++) {
            if (buffer.get() != 0) {
                java.util.Arrays.fill(contextId, (byte) 0);
                java.util.Arrays.fill(payloadDigest, (byte) 0);
                BackupChecks.fail(FrameError.NON_ZERO_RESERVED, "Reserved header byte is non-zero");
            }
        }
        // Confirms the header reads consumed exactly 128 bytes.
        if (buffer.position() != 128) {
            throw new IllegalStateException("Check failed.");
        }

        // Bytes between the payload and the trailing 32-byte MAC must all be zero.
        int payloadEnd = 128 + payloadLength;
        // Example: a 512-byte frame with a 33-byte payload gives payloadEnd 161 and macStart 480,
        // so bytes 161..479 must all be zero.
        int macStart = expectedSize - 32;
        boolean paddingZero = true;
        // Scratch space of 1024 longs lets the padding be checked 8192 bytes at a time; the
        // finally block zeroes it.
        long[] paddingScratch = new long[1024];
        try {
            // When the payload fills all its room there is no padding to check.
            if (payloadEnd != macStart) {
                // The view covers only whole 8-byte words starting at payloadEnd, and byte order
                // does not matter for a zero test. With 319 padding bytes it holds 39 longs,
                // covering 161..472.
                LongBuffer padding = ByteBuffer.wrap(encoded, payloadEnd, macStart - payloadEnd)
                        .asLongBuffer();
                while (padding.hasRemaining()) {
                    int chunk = Math.min(paddingScratch.length, padding.remaining());
                    padding.get(paddingScratch, 0, chunk);
                    for (int i = 0; i < chunk; i++) {
                        if (paddingScratch[i] != 0) {
                            paddingZero = false;
                            break;
                        }
                    }
                    if (!paddingZero) break;
                }
                // Checks the leftover bytes after the last whole word: in the example above, 319
                // mod 8 leaves 7 bytes, 473..479.
                for (int i = payloadEnd + ((macStart - payloadEnd) / 8) * 8; i < macStart; i++) {
                    if (encoded[i] != 0) {
                        paddingZero = false;
                        break;
                    }
                }
            }
        } finally {
            java.util.Arrays.fill(paddingScratch, 0L);
        }
        if (!paddingZero) {
            java.util.Arrays.fill(contextId, (byte) 0);
            java.util.Arrays.fill(payloadDigest, (byte) 0);
            BackupChecks.fail(FrameError.NON_ZERO_PADDING, "Frame padding is non-zero");
        }

        // The expected MAC comes from the recovery context, the kind's schema and the frame
        // bounded at macStart. It is compared with the trailing 32 bytes through
        // MessageDigest.isEqual, whose running time does not depend on where the arrays first
        // differ.
        byte[] expectedMac = BackupChecks.computeFrameMac(
                context,
                expectedKind.schema,
                encoded,
                macStart
        );
        try {
            if (!MessageDigest.isEqual(expectedMac, ByteArrays.slice(encoded, macStart, encoded.length))) {
                java.util.Arrays.fill(contextId, (byte) 0);
                java.util.Arrays.fill(payloadDigest, (byte) 0);
                BackupChecks.fail(FrameError.MAC_MISMATCH, "Frame MAC mismatch");
            }
        } finally {
            java.util.Arrays.fill(expectedMac, (byte) 0);
        }

        // The payload is copied out only after the MAC matched, and its digest, computed together
        // with its length, must equal the header's digest field.
        byte[] payload = ByteArrays.slice(encoded, 128, payloadEnd);
        byte[] expectedPayloadDigest = BackupChecks.computeDigest(payload.length, payload);
        try {
            if (!MessageDigest.isEqual(expectedPayloadDigest, payloadDigest)) {
                java.util.Arrays.fill(contextId, (byte) 0);
                java.util.Arrays.fill(payloadDigest, (byte) 0);
                java.util.Arrays.fill(payload, (byte) 0);
                BackupChecks.fail(FrameError.PAYLOAD_DIGEST_MISMATCH, "Payload digest mismatch");
            }
        } finally {
            java.util.Arrays.fill(expectedPayloadDigest, (byte) 0);
            // The header digest is not part of the result, so it is zeroed whether or not it
            // matched.
            java.util.Arrays.fill(payloadDigest, (byte) 0);
        }

        // The returned frame owns contextId and payload; the take methods copy what they keep and
        // then call wipeSecrets.
        return new DecodedFrame(
                generationValue,
                (int) wireRole,
                (int) semanticCode,
                contextId,
                payload
        );
    }

    /**
     * Each parse method pins the kind and size, so a frame of one kind can never be read as
     * another.
     */
    public static IdentityBindingRecord parseIdentity(byte[] encoded, RecoveryContext context) {
        DecodedFrame frame = parseFrame(encoded, FrameKind.IDENTITY, 512, context);
        return takeIdentity(frame);
    }

    public static MarkerRecord parseMarker(byte[] encoded, RecoveryContext context) {
        DecodedFrame frame = parseFrame(encoded, FrameKind.MARKER, 512, context);
        return takeMarker(frame);
    }

    public static RecoveryLockRecord parseRecoveryLock(byte[] encoded, RecoveryContext context) {
        DecodedFrame frame = parseFrame(
                encoded,
                FrameKind.RECOVERY_LOCK,
                512,
                context
        );
        return takeRecoveryLock(frame);
    }

    /**
     * Slot frames use the 1048576-byte size, leaving at most 1048416 payload bytes.
     */
    public static SlotFrame parseSlot(byte[] encoded, RecoveryContext context) {
        DecodedFrame frame = parseFrame(encoded, FrameKind.SLOT, 1048576, context);
        return takeSlot(frame);
    }

    /**
     * Writes the layout parseFrame reads. The fresh array is all zeros, so the reserved bytes and
     * the gap between payload and MAC are already valid padding. A contextId that is not exactly
     * 32 bytes moves the header end off 128 and trips the position check. Generation, role and
     * value are written as given.
     */
    public static byte[] buildFrame(
            FrameKind kind,
            int expectedSize,
            long generation,
            int wireRole,
            int wireValue,
            byte[] contextId,
            byte[] payload,
            RecoveryContext context
    ) {
        // Same bound as parseFrame, so any payload accepted here also passes its payload-length
        // check.
        if (payload.length > expectedSize - 128 - 32) {
            BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "Payload exceeds fixed frame");
        }

        byte[] frame = new byte[expectedSize];
        byte[] payloadDigest = BackupChecks.computeDigest(payload.length, payload);
        byte[] mac = null;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.BIG_ENDIAN);
            buffer.put(MAGIC);
            buffer.putInt(1);
            buffer.putInt(kind.code);
            buffer.putInt(expectedSize);
            buffer.putInt(payload.length);
            buffer.putLong(generation);
            buffer.putInt(wireRole);
            buffer.putInt(wireValue);
            buffer.put(contextId);
            buffer.put(payloadDigest);
            for (int i = 0; i < 24; i++) {
                buffer.put((byte) 0);
            }
            if (buffer.position() != 128) {
                throw new IllegalStateException("Check failed.");
            }
            // The payload starts at offset 128, directly after the header.
            buffer.put(payload);

            int macStart = expectedSize - 32;
            // The MAC is computed only once header and payload are in place, because
            // computeFrameMac is handed the finished frame up to macStart.
            mac = BackupChecks.computeFrameMac(context, kind.schema, frame, macStart);
            ByteArrays.copyInto(macStart, 12, mac, frame);
            return frame;
        } catch (RuntimeException e) {
            java.util.Arrays.fill(frame, (byte) 0);
            throw e;
        } finally {
            java.util.Arrays.fill(payloadDigest, (byte) 0);
            if (mac != null) {
                java.util.Arrays.fill(mac, (byte) 0);
            }
        }
    }

    /**
     * Writes a marker as a 512-byte MARKER frame whose semantic code is the state's code and whose
     * payload is the digest. It applies the same generation, role and non-zero 32-byte digest
     * rules as takeMarker, so a marker encoded here parses back.
     */
    public static byte[] encodeMarker(
            MarkerRecord record,
            RecoveryContext context
    ) {
        if (record.generation < 0) {
            BackupChecks.fail(FrameError.INVALID_GENERATION, "Generation must be non-negative");
        }
        BackupChecks.checkRole(record.role);
        // Copies go to buildFrame and are wiped afterwards, leaving the record's own arrays
        // untouched.
        byte[] contextId = BackupChecks.copyBytes(record.contextId);
        byte[] digest = record.digest;
        if (digest.length != 32 || BackupChecks.isZero(digest)) {
            BackupChecks.fail(FrameError.INVALID_DIGEST, "Digest must be a valid 32-byte value");
        }
        byte[] digestCopy = java.util.Arrays.copyOf(digest, digest.length);
        try {
            return buildFrame(
                    FrameKind.MARKER,
                    512,
                    record.generation,
                    record.role,
                    record.state.code,
                    contextId,
                    digestCopy,
                    context
            );
        } finally {
            java.util.Arrays.fill(contextId, (byte) 0);
            java.util.Arrays.fill(digestCopy, (byte) 0);
        }
    }

    /**
     * Writes a slot as a 1048576-byte SLOT frame. EMPTY must carry no payload and ACTIVE must
     * carry some; other states get no length rule here, matching takeSlot.
     */
    public static byte[] encodeSlot(SlotFrame record, RecoveryContext context) {
        SlotState4 state = record.state;
        if (record.generation < 0) {
            BackupChecks.fail(FrameError.INVALID_GENERATION, "Generation must be non-negative");
        }
        BackupChecks.checkRole(record.role);
        byte[] contextId = BackupChecks.copyBytes(record.contextId);
        byte[] payload = java.util.Arrays.copyOf(record.payload, record.payload.length);
        try {
            switch (state) {
                case EMPTY -> {
                    if (payload.length != 0) {
                        BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "EMPTY slot payload must have length zero");
                    }
                }
                case ACTIVE -> {
                    if (payload.length == 0) {
                        BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "ACTIVE slot payload must not be empty");
                    }
                }
            }
            // 1048416 is 1048576 minus the 128-byte header and the 32-byte MAC, which is the most
            // a slot frame can hold.
            if (payload.length > 1048416) {
                BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "Slot payload exceeds the fixed C0 bound");
            }
            return buildFrame(
                    FrameKind.SLOT,
                    1048576,
                    record.generation,
                    record.role,
                    state.code,
                    contextId,
                    payload,
                    context
            );
        } finally {
            java.util.Arrays.fill(contextId, (byte) 0);
            java.util.Arrays.fill(payload, (byte) 0);
        }
    }

    /**
     * Authenticates the encoded slot by parsing it, then builds a marker with the slot's
     * generation, role, state and context. The marker's digest is taken over the whole encoded
     * slot, header and MAC included, not just the payload. The parsed slot holds copies made by
     * takeSlot, so wiping them here leaves the input untouched.
     */
    public static byte[] slotToMarker(byte[] encodedSlot, RecoveryContext context) {
        SlotFrame slot = parseSlot(encodedSlot, context);
        byte[] payload = slot.payload;
        byte[] contextId = slot.contextId;
        byte[] digest = BackupChecks.computeDigest(encodedSlot.length, encodedSlot);
        try {
            return encodeMarker(new MarkerRecord(
                    slot.generation,
                    slot.role,
                    slot.state,
                    contextId,
                    digest
            ), context);
        } finally {
            java.util.Arrays.fill(contextId, (byte) 0);
            java.util.Arrays.fill(payload, (byte) 0);
            java.util.Arrays.fill(digest, (byte) 0);
        }
    }

    /**
     * Identity frames carry no generation, role or semantic code, so all three must be zero, and
     * the payload must be a single non-zero 32-byte digest. The record receives copies made before
     * wipeSecrets runs in the finally block.
     */
    private static IdentityBindingRecord takeIdentity(DecodedFrame frame) {
        byte[] digest = frame.payload;
        try {
            if (frame.generation != 0 || frame.role != 0 || frame.semanticCode != 0) {
                BackupChecks.fail(FrameError.INVALID_HEADER, "Identity frame has non-zero closed header fields");
            }
            if (digest.length != 32) {
                BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "Identity payload must be exactly one digest");
            }
            if (BackupChecks.isZero(digest)) {
                BackupChecks.fail(FrameError.INVALID_DIGEST, "Identity binding digest is zero");
            }
            return new IdentityBindingRecord(
                    java.util.Arrays.copyOf(frame.contextId, 32),
                    java.util.Arrays.copyOf(digest, digest.length)
            );
        } finally {
            frame.wipeSecrets();
        }
    }

    /**
     * Maps the semantic code to a SlotState4 by scanning its values. An unknown code fails outside
     * the try block, so the frame is wiped explicitly before failing.
     */
    private static MarkerRecord takeMarker(DecodedFrame frame) {
        byte[] digest = frame.payload;
        SlotState4 state = null;
        for (SlotState4 candidate : SlotState4.values()) {
            if (candidate.code == frame.semanticCode) {
                state = candidate;
                break;
            }
        }
        if (state == null) {
            frame.wipeSecrets();
            BackupChecks.fail(FrameError.INVALID_SEMANTIC_CODE, "Marker state code is not in the closed schema");
        }
        try {
            BackupChecks.checkRole(frame.role);
            if (digest.length != 32) {
                BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "Marker payload must be exactly one digest");
            }
            if (BackupChecks.isZero(digest)) {
                BackupChecks.fail(FrameError.INVALID_DIGEST, "Published slot digest is zero");
            }
            return new MarkerRecord(
                    frame.generation,
                    frame.role,
                    state,
                    java.util.Arrays.copyOf(frame.contextId, 32),
                    java.util.Arrays.copyOf(digest, digest.length)
            );
        } finally {
            frame.wipeSecrets();
        }
    }

    /**
     * Uses the same lookup as takeMarker, but over RecoveryErrorCode2; the role must be zero and
     * the evidence exactly 32 bytes.
     */
    private static RecoveryLockRecord takeRecoveryLock(DecodedFrame frame) {
        byte[] evidence = frame.payload;
        RecoveryErrorCode2 reason = null;
        for (RecoveryErrorCode2 candidate : RecoveryErrorCode2.values()) {
            if (candidate.code == frame.semanticCode) {
                reason = candidate;
                break;
            }
        }
        if (reason == null) {
            frame.wipeSecrets();
            BackupChecks.fail(
                    FrameError.INVALID_SEMANTIC_CODE,
                    "Recovery-lock reason is not in the closed schema"
            );
        }
        try {
            if (frame.role != 0) {
                BackupChecks.fail(FrameError.INVALID_ROLE, "Recovery-lock role must be zero");
            }
            if (evidence.length != 32) {
                BackupChecks.fail(
                        FrameError.INVALID_PAYLOAD_LENGTH,
                        "Recovery-lock evidence must be exactly one digest"
                );
            }
            return new RecoveryLockRecord(
                    frame.generation,
                    java.util.Arrays.copyOf(frame.contextId, 32),
                    reason,
                    java.util.Arrays.copyOf(evidence, evidence.length)
            );
        } finally {
            frame.wipeSecrets();
        }
    }

    /**
     * Resolves the state the same way as takeMarker, checks the role, and applies the EMPTY and
     * ACTIVE payload rules that encodeSlot enforces.
     */
    private static SlotFrame takeSlot(DecodedFrame frame) {
        byte[] payload = frame.payload;
        SlotState4 state = null;
        for (SlotState4 candidate : SlotState4.values()) {
            if (candidate.code == frame.semanticCode) {
                state = candidate;
                break;
            }
        }
        if (state == null) {
            frame.wipeSecrets();
            BackupChecks.fail(FrameError.INVALID_SEMANTIC_CODE, "Slot state code is not in the closed schema");
        }
        try {
            BackupChecks.checkRole(frame.role);
            // States other than EMPTY and ACTIVE pass with any payload length the frame allows.
            switch (state) {
                case EMPTY -> {
                    if (payload.length != 0) {
                        BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "EMPTY slot payload must have length zero");
                    }
                }
                case ACTIVE -> {
                    if (payload.length == 0) {
                        BackupChecks.fail(FrameError.INVALID_PAYLOAD_LENGTH, "ACTIVE slot payload must not be empty");
                    }
                }
            }
            // The payload and context are copied before the finally block calls wipeSecrets on the
            // decoded frame.
            return new SlotFrame(
                    frame.generation,
                    frame.role,
                    state,
                    java.util.Arrays.copyOf(frame.contextId, 32),
                    java.util.Arrays.copyOf(payload, payload.length)
            );
        } finally {
            frame.wipeSecrets();
        }
    }
}
