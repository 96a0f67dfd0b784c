/*
 * Registers seven WOTS+ parameter sets, all with Winternitz parameter 16, in a read-only map built
 * once when the class loads. Each set is stored under a tag built by FrameCodec2.formatTag from
 * digest length, chain count and hash name. A set only holds a numeric code and a name passed to
 * FrameCodec2, and every operation it overrides throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * WOTS+ parameter sets, keyed by digest length in bytes, chain count and hash name.
 */
public final class WotsPlusParameters extends FrameCodec2 {
  /**
   * This is an unmodifiable view, so a put through it throws. Because the map is raw, lookups
   * return plain Object.
   */
  public static final Map PARAMETER_SETS;

  public WotsPlusParameters(int code, String STR) {
    super(code, STR);
  }

  // A parameter set only names itself; it takes no part in a key exchange.
  @Override
  public void writeTo(SizedOutputBuffer out) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Result3 createResult() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void apply(HandshakeResult transport) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void verify(AccessContext signer) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void dispatch(Event dispatcher) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void process(HandshakeResult peer) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void close() {
    throw new UnsupportedOperationException();
  }

  static {
    HashMap parameterSets = new HashMap();
    // With parameter 16, each digest byte gives two 4-bit chains, plus three checksum chains: 32
    // bytes give 64 + 3 = 67, 64 bytes give 128 + 3 = 131, and 24 bytes give 48 + 3 = 51.
    parameterSets.put(FrameCodec2.formatTag(32, 67, "SHA-256"),
        new WotsPlusParameters(1 << 24 | 1, "WOTSP_SHA2-256_W16"));
    parameterSets.put(FrameCodec2.formatTag(64, 131, "SHA-512"),
        new WotsPlusParameters(2 << 24 | 2, "WOTSP_SHA2-512_W16"));
    parameterSets.put(FrameCodec2.formatTag(32, 67, "SHAKE128"),
        new WotsPlusParameters(3 << 24 | 3, "WOTSP_SHAKE128_W16"));
    parameterSets.put(FrameCodec2.formatTag(64, 131, "SHAKE256"),
        new WotsPlusParameters(4 << 24 | 4, "WOTSP_SHAKE256_W16"));
    // This key shares the hash name SHA-256 with the first entry and differs only in length, so
    // the length part of the tag is what tells the two sets apart.
    parameterSets.put(FrameCodec2.formatTag(24, 51, "SHA-256"),
        new WotsPlusParameters(5 << 24 | 5, "WOTSP_SHA2-192_W16"));
    parameterSets.put(FrameCodec2.formatTag(32, 67, "SHAKE256-LEN"),
        new WotsPlusParameters(6 << 24 | 6, "WOTSP_SHAKE256_256_W16"));
    parameterSets.put(FrameCodec2.formatTag(24, 51, "SHAKE256-LEN"),
        new WotsPlusParameters(7 << 24 | 7, "WOTSP_SHAKE256_192_W16"));
    PARAMETER_SETS = Collections.unmodifiableMap(parameterSets);
  }
}
