/*
 * Remembers a start and a length and reads that range from a DataSource on demand. read()
 * delegates to provide() and turns an IOException into a TypedIllegalStateException that carries
 * the exception's message.
 */
package unnamed;

import java.io.IOException;

public class RangeReader implements Asn1Item, Provider {
    public final int start;
    /**
     * This field holds the length given to the constructor, not an end offset.
     */
    public final int end;
    public final DataSource reader;

    public RangeReader(int start, int length, DataSource iterator) {
        this.start = start;
        this.end = length;
        this.reader = iterator;
    }

    @Override
    public final Asn1Object read() {
        try {
            return this.provide();
        } catch (IOException e) {
            throw new TypedIllegalStateException(0, e.getMessage());
        }
    }

    @Override
    public Asn1Object provide() throws IOException {
        int start = this.start;
        int length = this.end;
        return this.reader.read(start, length);
    }
}
