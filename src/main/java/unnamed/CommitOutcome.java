/*
 * Four possible results of a commit attempt, each with no data.
 */
package unnamed;

public enum CommitOutcome {
   COMMITTED,
   ALREADY_COMMITTED,
   REJECTED,
   UNCERTAIN;

   CommitOutcome() {
   }
}
