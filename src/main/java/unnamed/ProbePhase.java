/*
 * Lists four phases in declared order: PROBE, CLOCK_POLICY, NODE_OPEN, READY.
 */
package unnamed;

public enum ProbePhase {
   PROBE,
   CLOCK_POLICY,
   NODE_OPEN,
   READY;
}
