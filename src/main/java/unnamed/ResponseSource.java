package unnamed;

/**
 * Where an HTTP response is read from, byte by byte for the head and in runs for the body. Both
 * reads return -1 at the end of the stream.
 */
public interface ResponseSource {
    int read();

    int read(byte[] buffer, int offset, int length);
}
