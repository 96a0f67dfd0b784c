package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes and checks the durable form of a bootstrap record, the layout that
 * TableProtocol.restoreBootstrapState reads: the 4-byte header, int version (1 or 2), int role
 * code, the three local identity strings, int phase code, the offer, request and capsule bytes,
 * the review handle, the accept, ack and activation receipt bytes, then, in version 2 only, the
 * lifecycle generation, the optional current epoch and the optional retired-epoch tombstone.
 * Byte and string fields are an int length (-1 when absent) followed by the bytes.
 */
public final class BootstrapStateCodec {
    private BootstrapStateCodec() {
    }

    public static byte[] encode(BootstrapRecord record, int version) {
        if (version != 1 && version != 2) {
            throw new IllegalArgumentException("Unsupported bootstrap state version " + version);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(buffer)) {
            out.write(BootstrapCodec.HEADER);
            out.writeInt(version);
            out.writeInt(record.role.code);
            writeString(out, record.localPersonId);
            writeString(out, record.localIdentityDigest);
            writeString(out, record.localDeviceId);
            out.writeInt(record.phase.code);
            writeBytes(out, record.offerBytes);
            writeBytes(out, record.requestBytes);
            writeBytes(out, record.capsuleBytes);
            writeString(out, record.reviewHandle);
            writeBytes(out, record.acceptBytes);
            writeBytes(out, record.ackBytes);
            writeBytes(out, record.activationReceiptBytes);
            if (version == 2) {
                out.writeLong(record.lifecycleGeneration);
                writeString(out, record.currentEpoch);
                RetiredEpoch retired = record.lastRetiredEpoch;
                out.writeBoolean(retired != null);
                if (retired != null) {
                    writeString(out, retired.epochId);
                    writeString(out, retired.offerId);
                    writeString(out, retired.relationId);
                    out.writeInt(retired.kind.code);
                    out.writeLong(retired.retiredAt);
                    writeString(out, retired.successorEpoch);
                    writeString(out, retired.operationId);
                    out.writeInt(retired.reason.code);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return buffer.toByteArray();
    }

    /**
     * Structural checks: field sizes, a non-negative generation, a current epoch exactly when an
     * offer is stored, nothing stored in the EMPTY phase, and a request before any capsule or
     * accept.
     */
    public static void validate(BootstrapRecord record) {
        record.role.getClass();
        record.phase.getClass();
        checkSize(record.offerBytes, 8192, "offer");
        checkSize(record.requestBytes, 8192, "request");
        checkSize(record.capsuleBytes, 8192, "capsule");
        checkSize(record.acceptBytes, 8192, "accept");
        checkSize(record.ackBytes, 8192, "ack");
        checkSize(record.activationReceiptBytes, 8192, "activation receipt");
        if (record.reviewHandle != null) {
            checkSize(record.reviewHandle.getBytes(StandardCharsets.UTF_8), 128, "review handle");
        }
        if (record.lifecycleGeneration < 0) {
            invalid("negative lifecycle generation");
        }
        if ((record.offerBytes == null) != (record.currentEpoch == null)) {
            invalid("current epoch without its offer");
        }
        if (record.phase == SessionPhase.EMPTY && (record.offerBytes != null || record.requestBytes != null || record.capsuleBytes != null
                || record.acceptBytes != null || record.ackBytes != null || record.activationReceiptBytes != null)) {
            invalid("EMPTY phase with stored artifacts");
        }
        if (record.requestBytes == null && (record.capsuleBytes != null || record.acceptBytes != null || record.ackBytes != null)) {
            invalid("artifacts without a request");
        }
    }

    private static void checkSize(byte[] bytes, int max, String label) {
        if (bytes != null && bytes.length > max) {
            invalid(label + " too large");
        }
    }

    private static void invalid(String reason) {
        throw new IllegalArgumentException("Invalid bootstrap state: " + reason);
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        if (bytes == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        writeBytes(out, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }
}
