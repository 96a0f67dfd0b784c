package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/** An input stream over a file that hands every read on to it. */
public final class FileStreamWrapper extends FilterInputStream {
    public FileStreamWrapper(InputStream in) {
        super(in);
    }
}
