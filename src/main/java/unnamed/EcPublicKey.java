/*
 * Splits a public key encoding into two equal halves held as separate arrays. The encoding must be
 * exactly twice the engine size; for example, size 32 needs 64 bytes, split at 32.
 */
package unnamed;

public final class EcPublicKey extends KeyParametersBase {
  public final byte[] xCoordinate;
  public final byte[] yCoordinate;

  public EcPublicKey(SlhDsaParameters parameters, byte[] encoding) {
    super(false, parameters);
    int byteLength = parameters.engine.size();
    int length = encoding.length;
    int doubleLength = byteLength * 2;
    if (length != doubleLength) {
      ErrorReporter.invalidArgument("public key encoding does not match parameters");
      throw null;
    }
    this.xCoordinate = Objects2.copyRange(encoding, 0, byteLength);
    this.yCoordinate = Objects2.copyRange(encoding, byteLength, doubleLength);
  }
}
