/*
 * Single-method target that accepts one ByteBuffer per write call.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteBufferSink {
    void write(ByteBuffer buffer);
}
