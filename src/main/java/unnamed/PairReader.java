package unnamed;

import java.io.DataInputStream;

/** Big-endian reads over an assembled pair of byte arrays. */
public final class PairReader extends DataInputStream {
    public PairReader(AssemblyStream stream) {
        super(stream);
    }
}
