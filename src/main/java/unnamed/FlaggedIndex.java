package unnamed;

/** Pair carrying a position and a Boolean payload. */
public final class FlaggedIndex {
  public final int index;
  public final boolean flag;

  /**
   * Both fields are final and stored without any checks.
   */
  public FlaggedIndex(int index, boolean flag) {
    this.index = index;
    this.flag = flag;
  }
}
