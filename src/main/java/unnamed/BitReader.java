/*
 * Wraps one of five payloads, chosen by the constructor and recorded in kind: a byte array read as
 * a bit stream (kind 0), a byte grid (1), a frame list with its byte total (2), a string kept out
 * of toString (3), or a parameter lookup (4). byteIndex and bitIndex change meaning with the kind.
 * For kind 0 they are the read position, for kind 1 the grid width and height, and for kind 2 the
 * passed value and the summed byte counts. Each method casts data to the type its kind implies, so
 * readBits on a grid, or getCell on a stream, fails with ClassCastException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class BitReader {
    /**
     * Records which constructor built the object, and so how data, byteIndex and bitIndex are
     * read; toString switches on it.
     */
    public final int kind;

    public final Object data;

    /**
     * In kind 0, the index of the byte the next read starts in; in kind 1, the grid width.
     */
    public int byteIndex;

    /**
     * In kind 0, the number of bits of the current byte already consumed, 0 to 7 between calls; in
     * kind 1, the grid height.
     */
    public int bitIndex;

    public BitReader(final ObjectIdentifier params, final int byteIndex) {
        this.kind = 4;
        this.data = params;
        this.byteIndex = byteIndex;
        // Number of blocks needed to cover byteIndex bytes at bitLength(16) - 1 bits per block,
        // rounded up.
        final int blocks = (int) Math.ceil((double) (byteIndex * 8) / (FieldElement.bitLength(16) - 1));
        // Adds to that count the floor of (bitLength(blocks * 15) - 1) over the same block width,
        // plus one; the total is stored in bitIndex and becomes part of the lookup key.
        this.bitIndex = (int) Math.floor((FieldElement.bitLength(blocks * 15) - 1) / (FieldElement.bitLength(16) - 1)) + 1 + blocks;
        final String digestName = DigestNames.nameOf(params);
        // Succeeds only when the tag built from the byte count, the derived total and the digest
        // name has an entry in WotsPlusParameters.PARAMETER_SETS; otherwise the digest name is
        // reported and the constructor ends by throwing.
        if (WotsPlusParameters.PARAMETER_SETS.get(FrameCodec2.formatTag(byteIndex, this.bitIndex, digestName)) != null) {
            return;
        }
        ErrorReporter.report("cannot find OID for digest algorithm: ".concat(digestName));
        throw null;
    }

    public BitReader(final int byteIndex, final ArrayList frames) {
        this.kind = 2;
        this.byteIndex = byteIndex;
        // Keeps a read-only copy of the frames, so later changes to the passed list do not alter
        // data; the byte total below is still summed from the passed list.
        final List<FrameInfo> unmodifiableList = Collections.unmodifiableList((List<? extends FrameInfo>)new ArrayList<FrameInfo>((Collection<? extends FrameInfo>)frames));
        unmodifiableList.getClass();
        this.data = unmodifiableList;
        final Iterator<FrameInfo> iterator = frames.iterator();
        int n = 0;
        // bitIndex ends up as the sum of every frame's byteCount; an empty list gives 0.
        while (iterator.hasNext()) {
            n += iterator.next().byteCount;
        }
        this.bitIndex = n;
    }

    public BitReader(final byte[] array) {
        this.kind = 0;
        this.data = array;
    }

    public BitReader(final int byteIndex, final int bitIndex) {
        this.kind = 1;
        // Rows come first: the array has bitIndex rows of byteIndex cells, so getCell and setCell
        // take x below byteIndex and y below bitIndex.
        this.data = new byte[bitIndex][byteIndex];
        this.byteIndex = byteIndex;
        this.bitIndex = bitIndex;
    }

    public BitReader(final int byteIndex, final int bitIndex, final String data) {
        this.kind = 3;
        this.data = data;
        this.byteIndex = byteIndex;
        this.bitIndex = bitIndex;
    }

    public final int bitsRemaining() {
        // Bits not yet consumed: a 2-byte array with byteIndex 1 and bitIndex 2 gives (2 - 1) * 8
        // - 2 = 6.
        return (((byte[]) this.data).length - this.byteIndex) * 8 - this.bitIndex;
    }

    public final byte getCell(final int x, final int y) {
        return ((byte[][]) this.data)[y][x];
    }

    // Reads 1 to 32 bits, most significant bit first.
    public final int readBits(int bitCount) {
        final byte[] array = (byte[]) this.data;
        int result = 0;
        // A count out of range, or above the bits left, is passed to ErrorReporter.report, and 0
        // comes back with the position unchanged.
        if (bitCount < 1 || bitCount > 32 || bitCount > this.bitsRemaining()) {
            ErrorReporter.report(String.valueOf(bitCount));
            return 0;
        }
        final int bitIndex = this.bitIndex;
        // First drains the partly used current byte: with bitIndex 4 and byte 0xB5, reading 6 bits
        // takes min 4 and mask 0x0F, gives 5, and rolls to the next byte.
        if (bitIndex > 0) {
            final int bitsLeftInByte = 8 - bitIndex;
            final int min = Math.min(bitCount, bitsLeftInByte);
            final int lowShift = bitsLeftInByte - min;
            final int shift = 8 - min;
            final int mask = 255 >> shift << lowShift;
            final int byteIndex = this.byteIndex;
            result = (mask & array[byteIndex]) >> lowShift;
            bitCount -= min;
            this.bitIndex += min;
            // Reaching bit 8 moves to the next byte, so any bits still wanted below start on a
            // byte boundary.
            if (this.bitIndex == 8) {
                this.bitIndex = 0;
                this.byteIndex = byteIndex + 1;
            }
        }
        if (bitCount > 0) {
            // Whole bytes are shifted in eight bits at a time, and & 0xFF keeps sign extension
            // out; a 32-bit read can come back negative.
            while (bitCount >= 8) {
                final int byteIndex = this.byteIndex;
                result = ((result << 8) | (array[byteIndex] & 0xFF));
                this.byteIndex = byteIndex + 1;
                bitCount -= 8;
            }
            // The last 1 to 7 bits come from the top of the next byte: continuing the example, 2
            // bits of 0x3C use mask 0xC0 and give 0, so the result is 5 << 2 | 0 = 20 and bitIndex
            // is left at 2.
            if (bitCount > 0) {
                final int tailShift = 8 - bitCount;
                result = ((result << bitCount) | ((array[this.byteIndex] & (255 >> tailShift << tailShift)) >> tailShift));
                this.bitIndex += bitCount;
            }
        }
        return result;
    }

    public final void setCell(final int x, final int y, final int value) {
        ((byte[][]) this.data)[y][x] = (byte) value;
    }

    @Override
    public final String toString() {
        // Kinds 0 and 4 use Object's text; kind 1 draws the grid row by row, kind 2 prints list
        // size, byteIndex and byte total, and kind 3 leaves its string out.
        return switch (this.kind) {
            default -> super.toString();
            case 1 -> {
                final StringBuilder sb = new StringBuilder(this.byteIndex * 2 * this.bitIndex + 2);
                for (int i = 0; i < this.bitIndex; ++i) {
                    final byte[] array = ((byte[][]) this.data)[i];
                    for (int j = 0; j < this.byteIndex; ++j) {
                        final byte b = array[j];
                        // Each cell prints as two characters: a space and 0 for 0, a space and 1
                        // for 1, and two spaces for any other value.
                        if (b != 0) {
                            if (b != 1) {
                                sb.append("  ");
                            }
                            else {
                                sb.append(" 1");
                            }
                        }
                        else {
                            sb.append(" 0");
                        }
                    }
                    sb.append('\n');
                }
                yield sb.toString();
            }
            case 2 -> {
                final int size = ((List) this.data).size();
                final int byteIndex = this.byteIndex;
                final int bitIndex = this.bitIndex;
                // For example, three frames totalling 512 bytes with byteIndex 10 print as Pages(3
                // of 10, 512 bytes).
                yield HashUtil.concatIntPair("Pages(", size, " of ", byteIndex, ", ").append(bitIndex).append(" bytes)").toString();
            }
            case 3 -> "InvitationQrProgress(REDACTED)";
        };
    }
}
