package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Kotlin's Charsets: a is UTF-8, b is US-ASCII.
 */
public final class KotlinCharsets {
    public static final Charset a = StandardCharsets.UTF_8;
    public static final Charset b = StandardCharsets.US_ASCII;

    private KotlinCharsets() {
    }
}
