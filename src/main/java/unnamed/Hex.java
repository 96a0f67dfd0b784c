package unnamed;

import java.nio.charset.StandardCharsets;

/** Text to bytes: ASCII for fixed protocol text, UTF-8 for labels. */
public final class Hex {
    private Hex() {
    }

    public static byte[] asciiBytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
