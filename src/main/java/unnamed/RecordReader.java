package unnamed;

import java.util.Arrays;

/**
 * Reads one record from the buffer a stream read filled: returns a copy, since the reader wipes
 * its buffer once this returns. kind names the record (15: a relay reply frame).
 */
public final class RecordReader implements Transform {
    public final int kind;

    public RecordReader(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object transform(Object value) {
        byte[] record = (byte[]) value;
        return Arrays.copyOf(record, record.length);
    }
}
