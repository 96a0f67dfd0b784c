/*
 * Holds a CBOR byte string as a copy of the given array; both accessors return fresh copies,
 * equals and hashCode compare contents, and toString shows only the length.
 */
package unnamed;

import java.util.Arrays;

public class CborByteString implements CborValue {
  public final byte[] bytes;

  public CborByteString(byte[] bytes) {
    this.bytes = java.util.Arrays.copyOf(bytes, bytes.length);
  }

  public byte[] bytes() {
    return getBytes();
  }

  public byte[] getBytes() {
    return java.util.Arrays.copyOf(bytes, bytes.length);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof CborByteString)) {
      return false;
    }
    return Arrays.equals(bytes, ((CborByteString) other).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return HashUtil.concatIntMiddle(bytes.length, "CborByteString(", " bytes)");
  }
}
