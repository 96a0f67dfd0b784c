/*
 * An enum of two stop reasons, CANCELLED and DEADLINE.
 */
package unnamed;

public enum StopReason {
   CANCELLED,
   DEADLINE;
}
