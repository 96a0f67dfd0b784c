package unnamed;

/** A byte visitor as the derived buffers name it. */
public interface ByteProcessor extends ByteVisitor {
}
