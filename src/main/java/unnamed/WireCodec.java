package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Encodes the parts of a note sent on a recovery exchange: fields in order, each as a 4-byte
 * big-endian length and its bytes.
 */
public final class WireCodec {
    private WireCodec() {
    }

    /** The number of parts, then the key and each part. */
    public static byte[] encodeKey(KeyMaterial key) {
        byte[][] parts = key.parts != null ? key.parts : new byte[0][];
        byte[][] fields = new byte[parts.length + 1][];
        fields[0] = key.key;
        System.arraycopy(parts, 0, fields, 1, parts.length);
        return joinAfter(parts.length, fields);
    }

    /** The target address as UTF-8, then the body. */
    public static byte[] encodeRequest(ExchangeRequest request) {
        return join(request.header.target.address.value.getBytes(StandardCharsets.UTF_8), request.body);
    }

    /** Joins the fields, each length-prefixed; a null field is written as length 0. */
    public static byte[] join(byte[]... fields) {
        return write(false, 0, fields);
    }

    /** Like join, with [lead] written first as a 4-byte big-endian int. */
    public static byte[] joinAfter(int lead, byte[]... fields) {
        return write(true, lead, fields);
    }

    private static byte[] write(boolean withLead, int lead, byte[][] fields) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (withLead) {
                out.writeInt(lead);
            }
            for (byte[] field : fields) {
                byte[] value = field != null ? field : new byte[0];
                out.writeInt(value.length);
                out.write(value);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
