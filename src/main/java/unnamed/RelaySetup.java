/*
 * Stores and reads a relay setup as raw bytes; createWriter and replaceWith throw unless an
 * implementation overrides them, and clear does nothing by default.
 */
package unnamed;

public interface RelaySetup {
    default WriterRevision createWriter() {
        throw new UnsupportedOperationException("Relay setup requires a writer revision");
    }

    byte[] readBytes();

    default void replaceWith(byte[] value, WriterRevision revision) {
        throw new UnsupportedOperationException("Relay setup requires revision-bound replacement");
    }

    default void clear() {
    }

    void writeBytes(byte[] bArr);
}
