/*
 * Feeds every update to two digests and returns their outputs concatenated, left first. copy
 * duplicates both digests but shares the handshake context. Once that context is established,
 * digest runs a keyed inner and outer pass over each side before finishing, so the result also
 * depends on the master secret.
 */
package unnamed;

import java.io.IOException;

public final class DualDigest implements Digest2 {
  public HandshakeContext peerKey;
  public Digest2 leftDigest;
  public Digest2 rightDigest;

  @Override
  public final Digest2 copy() {
    var out = new DualDigest();
    out.peerKey = peerKey;
    out.leftDigest = leftDigest.copy();
    out.rightDigest = rightDigest.copy();
    return out;
  }

  @Override
  public final byte[] digest() throws IOException {
    var right = rightDigest;
    var left1 = leftDigest;
    var peerKey = this.peerKey;
    // Once established, the master secret is mixed in with inner and outer pads.
    if (peerKey != null && ByteUtils.isEstablished(peerKey)) {
      var clientKey = HmacConstants.clientLabel;
      var masterSecret = peerKey.securityParameters().masterSecret;
      // The raw master secret bytes key both passes; the left side uses 48 pad bytes and the right
      // side 40.
      byte[] shared = peerKey.crypto.adoptSecret(masterSecret).extract();
      left1.update(shared, 0, shared.length);
      byte[] innerPad = HmacConstants.innerPad;
      left1.update(innerPad, 0, 48);
      // The inner result is taken here, before the outer pass, and is fed in last, after the
      // secret and the outer pad.
      byte[] digest = left1.digest();
      left1.update(shared, 0, shared.length);
      byte[] outerPad = HmacConstants.outerPad;
      left1.update(outerPad, 0, 48);
      left1.update(digest, 0, digest.length);
      right.update(shared, 0, shared.length);
      right.update(innerPad, 0, 40);
      byte[] digest1 = right.digest();
      right.update(shared, 0, shared.length);
      right.update(outerPad, 0, 40);
      right.update(digest1, 0, digest1.length);
    }
    return Objects2.concat(left1.digest(), right.digest());
  }

  @Override
  public final void update(byte[] buffer, int offset, int length) throws IOException {
    leftDigest.update(buffer, offset, length);
    rightDigest.update(buffer, offset, length);
  }

  @Override
  public final void reset() {
    leftDigest.reset();
    rightDigest.reset();
  }
}
