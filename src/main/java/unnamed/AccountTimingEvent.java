/*
 * Immutable record of one timed step: its phase, start and end readings in nanoseconds, an
 * optional CPU time, and whether the step completed. Equality and the hash code both use all five
 * fields, so events built from the same values compare equal and hash alike.
 */
package unnamed;

public final class AccountTimingEvent {
   public final VaultStep phase;
   public final long startedNanos;
   public final long endedNanos;
   public final Long cpuNanos;
   public final boolean completed;
   
   public AccountTimingEvent(VaultStep phase, long startedNanos, long endedNanos, Long cpuNanos, boolean completed) {
      super();
      // Throws NullPointerException when phase is null; cpuNanos alone may be null.
      phase.getClass();
      this.phase = phase;
      this.startedNanos = startedNanos;
      this.endedNanos = endedNanos;
      this.cpuNanos = cpuNanos;
      this.completed = completed;
   }
   
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      
      if (!(other instanceof AccountTimingEvent)) {
         return false;
      }
      
      AccountTimingEvent evt = (AccountTimingEvent)other;
      // Phase is compared by identity, and cpuNanos through a null-aware helper, so two null CPU
      // times count as equal.
      return this.phase == evt.phase
         && this.startedNanos == evt.startedNanos
         && this.endedNanos == evt.endedNanos
         && Objects2.equal(this.cpuNanos, evt.cpuNanos)
         && this.completed == evt.completed;
   }
   
   @Override
   public int hashCode() {
      int result = this.phase.hashCode();
      result = HashUtil.hashLong(result * 31, 31, this.startedNanos);
      result = HashUtil.hashLong(result, 31, this.endedNanos);
      // A null cpuNanos adds 0, which keeps the hash consistent with equals treating two nulls as
      // equal.
      result = result + (this.cpuNanos == null ? 0 : this.cpuNanos.hashCode());
      result = result * 31 + Boolean.hashCode(this.completed);
      return result;
   }
   
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("AccountTimingEvent(phase=");
      sb.append(this.phase);
      sb.append(", startedNanos=");
      sb.append(this.startedNanos);
      HashUtil.appendLongPart(sb, ", endedNanos=", this.endedNanos, ", cpuNanos=");
      sb.append(this.cpuNanos);
      sb.append(", completed=");
      sb.append(this.completed);
      sb.append(")");
      return sb.toString();
   }
}
