/*
 * Declares two data demand types; their ordinals follow the order listed.
 */
package unnamed;

public enum DataDemandType {
   LEGACY_DATA,
   CONTROL_PRESENCE_DATA_DEMAND_V2;
}
