package unnamed;

import java.nio.charset.Charset;

/** Small text helpers of the decompiled code: string concatenation and encoding. */
public final class Texts {
    private Texts() {
    }

    /** The parts joined in order, with no separator. */
    public static String concat(String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            out.append(part);
        }
        return out.toString();
    }

    /** The text encoded in {@code charset}, or in {@code fallback} when no charset is given. */
    public static byte[] encode(Charset charset, String text, Charset fallback) {
        return text.getBytes(charset != null ? charset : fallback);
    }
}
