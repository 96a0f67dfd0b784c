/*
 * Holds two byte arrays, encodes them with CborCodec.encodeMap as a map with integer keys 0 and 1,
 * and zeroes both on close. Kind 1 copies the inputs, so close clears only its own copies; other
 * kinds keep the caller's arrays, so close zeroes those too. toString never shows the contents.
 */
package unnamed;

import java.util.Arrays;

public final class SecretKeyPair implements AutoCloseable {
  public final int kind;
  public final byte[] first;
  public final byte[] second;

  public SecretKeyPair(int kind, byte[] bArr, byte[] bArr2) {
    this.kind = kind;
    switch (kind) {
      case 1:
        this.first = Arrays.copyOf(bArr, bArr.length);
        this.second = Arrays.copyOf(bArr2, bArr2.length);
        return;
      default:
        this.first = bArr;
        this.second = bArr2;
        return;
    }
  }

  public byte[] encode() {
    return CborCodec.encodeMap(
        ProtocolCodecs.toMap(
            new CborEntry[] {
              new CborEntry(0, new CborByteString(this.first)), new CborEntry(1, new CborByteString(this.second))
            }));
  }

  public void close() {
    byte[] bArr = this.first;
    // After close, both arrays hold only zeros, so a later encode writes zeros.
    Arrays.fill(bArr, 0, bArr.length, (byte) 0);
    byte[] bArr2 = this.second;
    Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
  }

  public String toString() {
    switch (this.kind) {
      case 0:
        return "MeetingNotifyCapability(REDACTED)";
      default:
        return "TableEntryNoticeReceipt(REDACTED)";
    }
  }
}
