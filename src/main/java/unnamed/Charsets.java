package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Kotlin's Charsets; the default is UTF-8.
 */
public final class Charsets {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset UTF8 = UTF_8;
    public static final Charset DEFAULT = UTF_8;

    private Charsets() {
    }
}
