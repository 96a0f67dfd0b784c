/*
 * Encodes each byte with a variable-length code looked up by its unsigned value. Code bits are
 * packed most significant first into a long accumulator, and every completed byte goes to the
 * BytePacker sink. Call process for each byte, then flush once.
 */
package unnamed;

public final class BitWriter implements ByteVisitor {
  public long bits;
  public int bitCount;
  public Object sink;

  public BitWriter() {}

  public BitWriter(long bits, int bitCount, byte[] sink) {
    this.bits = bits;
    this.bitCount = bitCount;
    this.sink = sink;
  }

  /** Pads the pending bits with ones, writes the last byte and resets the writer. */
  public void flush() {
    try {
      int pending = this.bitCount;
      if (pending > 0) {
        // Fills the free low bits with ones. For example, 3 pending bits are shifted left by 5 and
        // ORed with 255 >>> 3 = 31, which is five one bits.
        long padded = this.bits = this.bits << (8 - pending) | (255 >>> pending);
        ((BytePacker) this.sink).writeInt((int) padded);
      }
    } finally {
      this.sink = null;
      this.bits = 0L;
      this.bitCount = 0;
    }
  }

  @Override
  public boolean process(byte value) {
    int index = value & 0xff;
    byte codeLength = HuffmanTables.CODE_LENGTHS[index];
    this.bits = (this.bits << codeLength) | HuffmanTables.CODES[index];
    this.bitCount += codeLength;

    while (this.bitCount >= 8) {
      this.bitCount -= 8;
      ((BytePacker) this.sink).writeInt((int) (this.bits >> this.bitCount));
    }
    return true;
  }
}
