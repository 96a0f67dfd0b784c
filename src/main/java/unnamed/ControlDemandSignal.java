/*
 * Immutable value holding a sequence number and a label; equality and hashing use both fields,
 * while toString reveals neither.
 */
package unnamed;

public final class ControlDemandSignal implements Signal {

  public final long sequence;
  public final String label;

  public ControlDemandSignal(long sequence, String label) {
    this.sequence = sequence;
    this.label = label;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof ControlDemandSignal)) {
      return false;
    } else {
      ControlDemandSignal that = (ControlDemandSignal) other;
      if (!Objects2.areEqual(this.label, that.label)) {
        return false;
      } else {
        return this.sequence == that.sequence;
      }
    }
  }

  @Override
  public final int hashCode() {
    // Needs a non-null label; combines the label hash times 31 with the sequence hash, covering
    // the same two fields that equals compares.
    var result = this.label.hashCode() * 31 + Long.hashCode(this.sequence);
    return result;
  }

  @Override
  public final String toString() {
    return "ControlDemandSignal(REDACTED)";
  }
}
