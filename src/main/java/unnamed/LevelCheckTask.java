/*
 * Guards work tied to a generation of the shared ThumbnailCache state. Under the state's lock it
 * checks that the generation still matches and a session exists, then it compares ELAPSED_REALTIME
 * against maxLevel. A stale state throws PayloadException, a reached cap throws
 * DeadlineExceededException, and otherwise Unit is returned.
 */
package unnamed;

public final class LevelCheckTask implements Task {
   public final ThumbnailCache levelState;
   public final long generation;
   public final long maxLevel;

   public LevelCheckTask(ThumbnailCache levelState, long generation, long maxLevel) {
      this.levelState = levelState;
      this.generation = generation;
      this.maxLevel = maxLevel;
   }

   @Override
   public Object call() {
      ThumbnailCache state = this.levelState;
      long expectedGeneration = this.generation;
      long limit = this.maxLevel;

      boolean isCurrent;
      // Both fields are read while holding the state's monitor, so they are checked as one pair.
      synchronized(state) {
         boolean matches;
         if (state.generation == expectedGeneration && state.currentSession != null) {
            matches = true;
         } else {
            matches = false;
         }

         isCurrent = matches;
      }

      if (!isCurrent) {
         throw new PayloadException("LEVEL_DROPPED");
      } else if (((Number)ElapsedClock.ELAPSED_REALTIME.call()).longValue() >= limit) {
         throw new DeadlineExceededException("LEVEL_CAP_PASSED");
      } else {
         return Unit.INSTANCE;
      }
   }

   /** Throws unless the state is still current and the deadline has not passed. */
   public final void ensureValid() {
      call();
   }
}
