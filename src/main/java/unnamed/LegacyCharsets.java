/*
 * Looks up legacy charsets once at class load, leaving a field null when the platform lacks that
 * charset, and records whether the platform default is one of two Japanese encodings.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class LegacyCharsets {
    public static final Charset defaultCharset;
    public static final Charset sjis;
    public static final Charset gb2312;
    public static final boolean usesJapaneseCharset;

    static {
        Charset charset;
        defaultCharset = Charset.defaultCharset();
        Charset missing = null;
        try {
            // An unsupported charset becomes null rather than failing class initialization.
            charset = Charset.forName("SJIS");
        } catch (UnsupportedCharsetException unsupportedCharsetException) {
            charset = null;
        }
        sjis = charset;
        try {
            charset = Charset.forName("GB2312");
        } catch (UnsupportedCharsetException unsupportedCharsetException) {
            charset = null;
        }
        gb2312 = charset;
        try {
            charset = Charset.forName("EUC_JP");
        } catch (UnsupportedCharsetException unsupportedCharsetException) {
            charset = missing;
        }
        Charset shiftJis = sjis;
        // True when the default charset equals the Shift_JIS or EUC-JP charset; a charset the
        // platform lacks stays null and never matches.
        usesJapaneseCharset = shiftJis != null && shiftJis.equals(defaultCharset) || charset != null && charset.equals(defaultCharset);
    }
}
