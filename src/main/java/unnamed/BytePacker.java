package unnamed;

/** The output of a Huffman encoder: writeInt appends the low eight bits of the value as one byte. */
public interface BytePacker {
    void writeInt(int value);
}
