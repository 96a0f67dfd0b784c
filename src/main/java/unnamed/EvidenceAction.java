/*
 * Three constants naming evidence actions; the enum attaches no behaviour to them.
 */
package unnamed;

public enum EvidenceAction {
    EXECUTE,
    COMMITTED_EVIDENCE,
    OBSERVE_COMMITTED
}
