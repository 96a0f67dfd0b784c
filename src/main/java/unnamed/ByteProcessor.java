package unnamed;

/** Visitor of the bytes of a buffer: b() gets each byte in turn and returns false to stop. */
public interface ByteProcessor {
    boolean b(byte value);
}
