/*
 * Immutable value pairing a generation counter with a foreground flag; equality, hashing and the
 * text form all use both fields.
 */
package unnamed;

public final class AppState {
   public final boolean foreground;
   public final long generation;

   public AppState(long generation, boolean foreground) {
      this.foreground = foreground;
      this.generation = generation;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AppState)) {
         return false;
      } else {
         AppState state = (AppState)other;
         boolean result;
         if (this.foreground == state.foreground && this.generation == state.generation) {
            result = true;
         } else {
            result = false;
         }

         return result;
      }
   }

   @Override
   public int hashCode() {
      // This is the usual 31-multiplier combination; for example, foreground true (hash 1231) with
      // generation 5 gives 1231 * 31 + 5 = 38166.
      return Boolean.hashCode(this.foreground) * 31 + Long.hashCode(this.generation);
   }

   @Override
   public String toString() {
      return "State(foreground=" + this.foreground + ", generation=" + this.generation + ')';
   }
}
