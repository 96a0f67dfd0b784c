/*
 * Names the recovery stages, declared from the account guard through the journal, session,
 * protocol, candidate and durable stages to building the result.
 */
package unnamed;

public enum RecoveryStep {
    ACCOUNT_GUARD,
    JOURNAL_RECOVER,
    COMPOSITE_DECODE,
    SESSION_RESTORE,
    EVIDENCE_READ,
    INPUT_ENCODE,
    PROTOCOL_INVOKE,
    INPUT_COPY_CHECK,
    CANDIDATE_VALIDATE,
    CANDIDATE_ENCODE,
    DURABLE_PUBLISH,
    DURABLE_DECODE,
    DURABLE_RESTORE,
    DURABLE_VALIDATE,
    RESULT_BUILD;

    RecoveryStep() {
    }
}
