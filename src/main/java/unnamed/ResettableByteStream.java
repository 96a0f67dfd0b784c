package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte buffer that can be emptied and reused; size() is the count written since the last
 * reset.
 */
public final class ResettableByteStream extends ByteArrayOutputStream {
}
