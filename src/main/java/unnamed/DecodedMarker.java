/*
 * Holds an install id and a context digest as byte arrays, with equality and hashing based on
 * array content rather than identity. Two markers decoded separately therefore compare equal
 * whenever their bytes match.
 */
package unnamed;

import java.util.Arrays;

public final class DecodedMarker {
  public final byte[] installId;
  public final byte[] contextDigest;

  public DecodedMarker(byte[] installId, byte[] contextDigest) {
    this.installId = installId;
    this.contextDigest = contextDigest;
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      if (o instanceof DecodedMarker) {
        DecodedMarker other = (DecodedMarker) o;
        if (Arrays.equals(installId, other.installId) && Arrays.equals(contextDigest, other.contextDigest)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Computes 31 * hash(installId) + hash(contextDigest) from content hashes, which stays
    // consistent with equals.
    int h = Arrays.hashCode(this.installId) * 31;
    return h + Arrays.hashCode(this.contextDigest);
  }

  @Override
  public String toString() {
    return "DecodedMarker(installId=" + Arrays.toString(this.installId)
        + ", contextDigest=" + Arrays.toString(this.contextDigest) + ")";
  }
}
