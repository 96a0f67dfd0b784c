package unnamed;

/** A digest whose running state can be copied out and restored. */
public interface MessageHash extends LinkedNode {
    LinkedNode copy();

    int doFinal(int outOff, byte[] out);

    String getAlgorithmName();

    void copyFrom(LinkedNode other);

    @Override
    default LinkedNode next() {
        return copy();
    }

    @Override
    default void setNext(LinkedNode other) {
        copyFrom(other);
    }
}
