package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/** An input stream over a platform file that hands every read on to it. */
public final class SafeInputStream extends FilterInputStream {
    public SafeInputStream(InputStream in) {
        super(in);
    }
}
