package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets under another name; text is UTF-8.
 */
public final class CharsetConstants {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = UTF_8;
    public static final Charset textCharset = UTF_8;
    public static final Charset ASCII = StandardCharsets.US_ASCII;

    private CharsetConstants() {
    }
}
