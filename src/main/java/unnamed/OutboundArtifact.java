/*
 * Validates and holds a copied outbound payload with its kind, codec metadata and a string form
 * derived from the bytes; construction fails on any broken rule.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class OutboundArtifact {

    public final WireType kind;

    public final byte[] content;

    public final String digest;

    public final B1TransportAttemptMetadata codec;

    public OutboundArtifact(WireType kind, byte[] bytes, B1TransportAttemptMetadata codec) {
        this.kind = kind;
        this.codec = codec;
        this.content = Arrays.copyOf(bytes, bytes.length);
        this.digest = ListFactory.bytesToString(this.content);
        // Allowed sizes are 1 to 262144 bytes inclusive, so an empty array or one of 262145 bytes
        // is rejected.
        if (this.content.length == 0 || this.content.length > 262144) {
            ErrorReporter.fail("Invalid B1 outbound artifact size");
            throw null;
        } else if (kind == WireType.EXTERNAL_LINK) {
            String str = new String(this.content, StandardCharsets.UTF_8);
            int length = str.length();
            if (1 <= length && length < 32769) {
                byte[] encoded = str.getBytes(KotlinCharsets.a);
                // Decoding and then re-encoding must reproduce the exact bytes, so malformed
                // UTF-8, which decodes to replacement characters, fails; the decoded text must
                // also be 1 to 32768 chars long.
                if (!Arrays.equals(encoded, this.content)) {
                    ErrorReporter.fail("External link is not bounded canonical UTF-8");
                    throw null;
                }
            } else {
                ErrorReporter.fail("External link is not bounded canonical UTF-8");
                throw null;
            }
        }
    }
}
