package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charsets the codecs name: every one of them is UTF-8. */
public final class AppCharsets {
    public static final Charset BYTE_CHARSET = StandardCharsets.UTF_8;
    public static final Charset TEXT_CHARSET = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = StandardCharsets.UTF_8;

    private AppCharsets() {
    }
}
