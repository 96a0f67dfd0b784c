package unnamed;

import java.nio.charset.CharsetEncoder;

/** The charsets a classify plan may pick from, by index; each entry encodes one charset. */
public final class CharsetTable {
    public final CharsetEncoder[] entries;

    public CharsetTable(CharsetEncoder[] entries) {
        this.entries = entries;
    }
}
