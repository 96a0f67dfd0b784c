/*
 * Names four action phases: offer, grant, cancel and prepare.
 */
package unnamed;

public enum ActionPhase {

    OFFER,

    GRANT,

    CANCEL,

    PREPARE,
}
