/*
 * Immutable value that records, for one recovery connection key, four yes/no facts: received, in
 * the current file, helps a peer, and operational. Equality and hashing cover the key and all four
 * flags, so rows can serve as set members or map keys.
 */
package unnamed;

public final class RecoveryCoverageRow {
  public final RecoveryConnectionKey key;
  public final boolean received;
  public final boolean inCurrentFile;
  public final boolean helpsPeer;
  public final boolean operational;

  public RecoveryCoverageRow(
      RecoveryConnectionKey key,
      boolean received,
      boolean inCurrentFile,
      boolean helpsPeer,
      boolean operational) {
    this.key = key;
    this.received = received;
    this.inCurrentFile = inCurrentFile;
    this.helpsPeer = helpsPeer;
    this.operational = operational;
  }

  @Override
  public final boolean equals(Object other) {
    // The identity check comes first, so comparing a row with itself returns true without touching
    // any field.
    if (this != other) {
      if (other instanceof RecoveryCoverageRow) {
        RecoveryCoverageRow row = (RecoveryCoverageRow) other;
        if (key.equals(row.key) && received == row.received && inCurrentFile == row.inCurrentFile
            && helpsPeer == row.helpsPeer && operational == row.operational) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Starts from the key hash times 31, then folds in received, inCurrentFile and helpsPeer in
    // that order. The operational flag is added last, so each field affects the result.
    int hash = HashUtil.hashBoolean(HashUtil.hashBoolean(HashUtil.hashBoolean(key.hashCode() * 31, 31, received), 31, inCurrentFile), 31, helpsPeer);
    return Boolean.hashCode(operational) + hash;
  }

  @Override
  public final String toString() {
    return "RecoveryCoverageRow(key=" + key + ", received=" + received + ", inCurrentFile=" + inCurrentFile
        + ", helpsPeer=" + helpsPeer + ", operational=" + operational + ")";
  }
}
