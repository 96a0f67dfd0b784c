/*
 * Seven named steps; declaration order fixes each ordinal, so reordering changes ordinal() and
 * compareTo results.
 */
package unnamed;

public enum OnboardingStep {
   ACCOUNT_LOADING,
   ACCOUNT_PREPARATION,
   INVITATION_DOWNLOAD,
   ARCHIVED,
   BLOCK,
   PEOPLE,
   ENCOUNTER;
}
