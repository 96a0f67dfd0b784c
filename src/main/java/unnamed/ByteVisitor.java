package unnamed;

/** Visits the bytes of a buffer one by one; returning false stops the walk. */
public interface ByteVisitor {
    boolean process(byte value);
}
