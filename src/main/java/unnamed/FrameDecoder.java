package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Joins an invitation shown as several QR codes. Each part reads "DPQR1:i/n:text" or
 * "DPQR2:i/n:data", part i of n (from 1); the texts of a DPQR1 set are joined in order, the
 * URL-safe base64 data of a DPQR2 set is joined and read as UTF-8. Parts may come in any order and
 * more than once. A part of another set, or one arriving more than PART_TIMEOUT_MS after the
 * previous one, starts a new set.
 */
public final class FrameDecoder {
    public static final long PART_TIMEOUT_MS = 30000L;
    public static final int MAX_PARTS = 64;

    private String version;
    private String[] parts;
    private int received;
    private long lastPartAt;

    /**
     * Takes one scanned part at elapsed time nowMs. The result counts the parts read (byteIndex)
     * out of the total (bitIndex); its data is the joined text once every part is in, else null.
     * A part that is not well formed throws IllegalArgumentException.
     */
    public synchronized BitReader accept(long nowMs, String code) {
        if (code == null || !(code.startsWith("DPQR1:") || code.startsWith("DPQR2:"))) {
            throw new IllegalArgumentException("not a DPQR part");
        }
        String kind = code.substring(0, 5);
        int slash = code.indexOf('/', 6);
        int colon = slash < 0 ? -1 : code.indexOf(':', slash + 1);
        if (slash < 0 || colon < 0) {
            throw new IllegalArgumentException("malformed DPQR part");
        }
        int index = Integer.parseInt(code.substring(6, slash));
        int total = Integer.parseInt(code.substring(slash + 1, colon));
        if (total < 1 || total > MAX_PARTS || index < 1 || index > total) {
            throw new IllegalArgumentException("DPQR part " + index + " of " + total);
        }
        String payload = code.substring(colon + 1);
        // A different payload for a part already read belongs to another set, which starts here.
        boolean sameSet = parts != null && kind.equals(version) && parts.length == total
                && nowMs - lastPartAt <= PART_TIMEOUT_MS
                && (parts[index - 1] == null || parts[index - 1].equals(payload));
        if (!sameSet) {
            version = kind;
            parts = new String[total];
            received = 0;
        }
        lastPartAt = nowMs;
        String known = parts[index - 1];
        if (known == null) {
            parts[index - 1] = payload;
            received++;
        }
        if (received < total) {
            return new BitReader(received, total, null);
        }
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        String text = joined.toString();
        if ("DPQR2".equals(kind)) {
            text = new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
        }
        BitReader done = new BitReader(received, total, text);
        close();
        return done;
    }

    /** Forgets the parts read so far. */
    public synchronized void close() {
        version = null;
        parts = null;
        received = 0;
        lastPartAt = 0L;
    }
}
