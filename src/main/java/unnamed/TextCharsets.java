package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charsets of text and tags; the default is UTF-8.
 */
public final class TextCharsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = UTF_8;
    public static final Charset DEFAULT_CHARSET = UTF_8;
    public static final Charset ENCODING = UTF_8;
    public static final Charset STATE_CHARSET = UTF_8;
    public static final Charset TAG_CHARSET = UTF_8;
    public static final Charset US_ASCII = StandardCharsets.US_ASCII;
    public static final Charset ISO_8859_1 = StandardCharsets.ISO_8859_1;

    private TextCharsets() {
    }
}
