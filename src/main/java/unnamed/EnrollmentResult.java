/*
 * Outcomes that an enrollment attempt can report.
 */
package unnamed;

public enum EnrollmentResult {
    ENROLLED,
    DUPLICATE,
    STALE,
    UPDATED,
    CONFLICT,
    CAPACITY_LOCKED,
    LOCAL_LOCKED
}
