/*
 * Incremental digest: update feeds bytes, digest returns the result, and copy and reset manage the
 * state.
 */
package unnamed;

import java.io.IOException;

public interface Digest2 {
    byte[] digest() throws IOException;

    Digest2 copy();

    void reset();

    void update(byte[] input, int offset, int length) throws IOException;
}
