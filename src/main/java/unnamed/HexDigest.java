/*
 * Wraps a hex string and decodes it to bytes only when asked. value, hex and id all hold the same
 * string, and all four byte accessors go through toBytes. toBytes checks the text each time it is
 * called; the constructor does not. Equality and hashing use the string, not the decoded bytes.
 */
package unnamed;

import java.util.Set;

public final class HexDigest {
  public final String value;
  // The same text under the names some readers use.
  public final String hex;
  public final String id;

  public HexDigest(String value) {
     this.value = value;
     this.hex = value;
     this.id = value;
  }

  public final byte[] toByteArray() {
     return toBytes();
  }

  public final byte[] getBytes() {
     return toBytes();
  }

  public final byte[] bytes() {
     return toBytes();
  }

  public final byte[] toBytes() {
     // Reads the static set so RelationProtocol is initialised before validation.
     Set fields = RelationProtocol.identityFields;
     String value = this.value;
     // Only even-length, lowercase text passes: "abc" fails for odd length and "AB" fails for
     // case. An empty string passes and yields an empty array. Failures are reported through
     // RelationProtocol.fail with INVALID_VALUE.
     if (value.length() % 2 != 0 || !HashUtil.matchesRegex("[0-9a-f]*", value)) {
        RelationProtocol.fail(VerificationError.INVALID_VALUE, "Invalid lowercase hex", null);
        throw null;
     }

     int length = value.length() / 2;
     byte[] bytes = new byte[length];

     for (int index = 0; index < length; ++index) {
        String pair = value.substring(index * 2, (index + 1) * 2);
        RadixUtil.checkRadix(16);
        // Example: "0aff" splits into "0a" and "ff", which parse to 10 and 255. The byte cast
        // turns 255 into -1.
        bytes[index] = (byte) Integer.parseInt(pair, 16);
     }

     return bytes;
  }

  @Override
  public final boolean equals(Object o) {
     if (this != o) {
        if (o instanceof HexDigest) {
           HexDigest other = (HexDigest) o;
           if (value.equals(other.value)) {
              return true;
           }
        }
        return false;
     }
     return true;
  }

  @Override
  public final int hashCode() {
     return value.hashCode();
  }

  @Override
  public final String toString() {
     return StringWrap.wrap("HexDigest(value=", value, ")");
  }
}
